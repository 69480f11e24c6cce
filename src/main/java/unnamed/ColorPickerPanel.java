package unnamed;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Tooltip;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.PopupWindow;
import javafx.stage.Window;

/**
 * Swing component with embedded JFX {@link ColorPicker}.
 */
public class ColorPickerPanel extends JFXPanel {
    private static final long serialVersionUID = 1L;
    private static final int PREFERRED_WIDTH = 72;
    private static final int PREFERRED_HEIGHT = 26;
    private static final int MARGIN = 4;
    private ColorPicker picker;
    private boolean popupOpen = false;
    private final ArrayList<ActionListener> actionListeners =
                            new ArrayList<ActionListener>();

    /** Creates new instance */
    public ColorPickerPanel() {
        initialize();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        picker.setDisable(!enabled);
        if (picker.isDisable()) {
            picker.setMinSize(-1, -1);
        } else {
            picker.setMinSize(PREFERRED_WIDTH - MARGIN, PREFERRED_HEIGHT - MARGIN);
        }
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        Tooltip tooltip = null;
        if (!CollectionUtil.isEmpty(text)) {
            tooltip = new Tooltip(text);
        }
        picker.setTooltip(tooltip);
    }
    
    /**
     * Sets up the content.
     */
    private void initialize() {
        // Create the root group node
        Scene scene = new Scene(new Group());
        scene.getStylesheets().add(strings[0]);
        
        picker = new ColorPicker(Color.BURLYWOOD);
        picker.setMinSize(
                PREFERRED_WIDTH - MARGIN,
                PREFERRED_HEIGHT - MARGIN);
        picker.setOpacity(1);
        
        updateStyle();

        // Restyle the popup content whenever the popup is shown
        picker.showingProperty().addListener(this::onShowingChanged);
        
        picker.layout();
        
        // Initialize enablement and tooltip
        setEnabled(isEnabled());
        setVisible(isEnabled());
        setToolTipText(getToolTipText());
        
        // Add content to panel
        ((Group) scene.getRoot()).getChildren().add(picker);
        
        // Forward action events to awt
        picker.setOnAction(this::fireAction);

        // Make this panel show the scene
        Platform.runLater(() -> {
            setScene(scene);
        });
    }
    
    /**
     * Event handler for change in popup window showing property.
     * @param o the observed object
     * @param oldV the old value
     * @param newV the new value
     */
    private void onShowingChanged(ObservableValue<? extends Boolean> o, Boolean oldV, Boolean newV) {
        if (Boolean.TRUE.equals(newV)) {
            PopupWindow pw = findPopupWindow();
            if (pw == null) {
                return;
            }
            
            // On the first opening the matching rectangles get a saturated fill
            final Node content = pw.getScene().getRoot().getChildrenUnmodifiable().get(0);
            content.lookupAll(strings[3]).stream().forEach( (node) -> {
                String[] configured = getConfigStrings();
                Color fill = (Color)((Rectangle)node).getFill();
                if (!popupOpen) {
                    ((Rectangle)node).setFill(fill.saturate());
                    if (configured == null) {
                        return;
                    }
                }
                ((Rectangle)node).setFill(fill);
            });
            
            popupOpen = true;
        }
    }
    
    /**
     * Applies the style of the picker button from its current color.
     */
    private void updateStyle() {
        if (strings[4] == null) return; // the hidden style texts are unset here
        Color c = picker.getValue();
        String colorString = toRgbaString(c);
        
        String style = strings[5] + colorString + "";
        
        picker.setStyle(style);
        picker.layout();
    }
    
    private void fireAction(ActionEvent event) {
        final java.awt.event.ActionEvent awtEvent =
            new java.awt.event.ActionEvent(this, 0, strings[2]);
        for (final ActionListener listener : actionListeners) {
            listener.actionPerformed(awtEvent);
        }

        updateStyle();
    }

    /**
     * Formats the red, green and blue components of a color as 0-255 values.
     * @param c the color to be converted
     * @return the formatted color string
     */
    public static String toRgbString(Color c) {
        return String.format(strings[1],
                (int) (c.getRed() * 255),
                (int) (c.getGreen() * 255),
                (int) (c.getBlue() * 255));
    }

    /**
     * Formats the red, green, blue and opacity components of a color as 0-255 values.
     * @param c the color to be converted
     * @return the formatted color string
     */
    public static String toRgbaString(Color c) {
        return String.format(strings[4],
                (int) (c.getRed() * 255),
                (int) (c.getGreen() * 255),
                (int) (c.getBlue() * 255),
                (int) (c.getOpacity() * 255));
    }

    /**
     * Adds an action listener to this component.
     * @param listener the listener
     */
    public void addActionListener(ActionListener listener) {
        actionListeners.add(listener);
    }

    /**
     * Removes an action listener from this component.
     * @param listener the listener
     */
    public void removeActionListener(ActionListener listener) {
        actionListeners.remove(listener);
    }
    
    public java.awt.Color getSwingColor() {
        final Color c = picker.getValue();
        
        float r = (float)c.getRed();
        float g = (float)c.getGreen();
        float b = (float)c.getBlue();
        float a = (float)c.getOpacity();
        
        return new java.awt.Color(r, g, b, a);
    }
    
    public void setSwingColor(java.awt.Color awtColor) {
        if (awtColor != null) {
             final double r = awtColor.getRed()   / 255.0;
             final double g = awtColor.getGreen() / 255.0;
             final double b = awtColor.getBlue()  / 255.0;
             final double a = awtColor.getAlpha() / 255.0;

             final Color fxc = new Color(r, g, b, a);

            Platform.runLater(() -> {
                picker.setValue(fxc);
                updateStyle();
            });
        }
    }

    private PopupWindow findPopupWindow() {
        for (Window window: Window.getWindows()) {
            if (window instanceof PopupWindow) {
                return (PopupWindow)window;
            }
        }
        
        return null;
    }

    private static final String[] strings;
    private static String[] configStrings;

    /**
     * @param aConfigStrings the configStrings to set
     */
    public static void setConfigStrings(String[] aConfigStrings) {
        configStrings = aConfigStrings;
    }

    /**
     * @return the configStrings
     */
    public static String[] getConfigStrings() {
        return configStrings;
    }

    static {
        String[] decoded = new String[6];
        int nIter = 0;
        String szTmp = "";
        int nLen = szTmp.length();
        setConfigStrings(null);
        int nChar = '\017';
        int nStart = -1;
        int nKey = 36;
        boolean secondPart = false;

        // Each chunk is prefixed by its length and decoded with a XOR key
        while (nLen > 0) {
            nStart++;
            char[] char1 = szTmp.substring(nStart, nStart + nChar).toCharArray();
            int nIndex = 0;
            do {
                int nMask;
                switch (nIndex % 7) {
                case 0:
                    nMask = 11;
                    break;
                case 1:
                    nMask = 100;
                    break;
                case 2:
                    nMask = 58;
                    break;
                case 3:
                    nMask = 6;
                    break;
                case 4:
                    nMask = 72;
                    break;
                case 5:
                    nMask = 7;
                    break;
                default:
                    nMask = 5;
                    break;
                }
                char1[nIndex] = (char) (char1[nIndex] ^ (nKey ^ nMask));
                nIndex++;
            } while (nIndex < char1.length);

            decoded[nIter++] = new String(char1).intern();

            nStart += nChar;
            if (nStart < nLen) {
                nChar = szTmp.charAt(nStart);
                continue;
            }
            if (secondPart) {
                break;
            }

            szTmp = "";
            nLen = szTmp.length();
            nChar = '\021';
            nStart = -1;
            nKey = 69;
            secondPart = true;
        }
        strings = decoded;
    }
}
