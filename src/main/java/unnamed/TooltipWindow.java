/*
 * Shows a tooltip in a transparent, non-focusable popup window owned by a given window and keeps
 * it next to the mouse pointer. show registers a toolkit-wide mouse listener and places the popup
 * 10 pixels right of and below the pointer. hide removes that same listener instance and hides the
 * popup, so the two should be called in pairs. While registered, the listener moves the popup with
 * the pointer inside the owner and hides it once the pointer leaves the owner's area.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JToolTip;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class TooltipWindow {
    private JWindow window;
    protected JToolTip tipView;

    // Kept in a field so that the same listener instance can be removed again
    private final AWTEventListener listener = this::handleEvent;

    /**
     * Built by the static block with a per-character XOR and used as the message when the
     * constructor rejects null text.
     */
    private static final String errorMessage;

    static {
        char[] chars = "".toCharArray();
        for (int k = 0; k < chars.length; k++) {
            int mask;
            switch (k % 7) {
                case 0:
                    mask = 31;
                    break;
                case 1:
                    mask = 10;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 43;
                    break;
                case 4:
                    mask = 127;
                    break;
                case 5:
                    mask = 9;
                    break;
                default:
                    mask = 40;
                    break;
            }
            chars[k] = (char) (chars[k] ^ (110 ^ mask));
        }
        errorMessage = new String(chars).intern();
    }

    public TooltipWindow(Message2 initialTooltipText, Window owner) {
        super();
        // Rejected up front because setMessage calls toString on the text.
        if (initialTooltipText == null) {
            throw new IllegalArgumentException(errorMessage);
        }

        window = new JWindow(owner);
        // Alpha 0 keeps the popup's own background invisible around the tooltip.
        Color tooltipTransparentColor = new Color(1, 1, 1, 0.0f);
        window.setBackground(tooltipTransparentColor);

        window.setType(Window.Type.POPUP);
        // Keeps keyboard focus in the owner while the popup is shown.
        window.setFocusableWindowState(false);

        tipView = new JToolTip();
        window.getContentPane().add(tipView);
        setMessage(initialTooltipText);
    }

    public void show() {
        Window container = window.getOwner();
        Toolkit toolkit = container.getToolkit();

        toolkit.addAWTEventListener(listener, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

        // Null when the pointer is outside the owner. The listener is still registered then, so
        // the popup first appears on the next move inside.
        Point ml = container.getMousePosition();

        if (ml != null) {
            SwingUtilities.convertPointToScreen(ml, container);
            window.setLocation(ml.x + 10, ml.y + 10);
            window.setVisible(true);
        }
    }

    public void hide() {
        Window container = window.getOwner();
        Toolkit toolkit = container.getToolkit();

        toolkit.removeAWTEventListener(listener);
        window.setVisible(false);
    }

    public void setMessage(Message2 newText) {
        tipView.setTipText(newText.toString());
        // Resizes the popup to fit the new text.
        window.pack();
    }

    private void handleEvent(AWTEvent event) {
        Window container = window.getOwner();

        switch (event.getID()) {
            case MouseEvent.MOUSE_MOVED:
            case MouseEvent.MOUSE_ENTERED:
            case MouseEvent.MOUSE_DRAGGED: {
                MouseEvent mouseEvent = (MouseEvent) event;
                // The toolkit listener sees events from every window, so only components inside
                // the owner move the popup.
                if (container.isAncestorOf(mouseEvent.getComponent())) {
                    Point xy = mouseEvent.getLocationOnScreen();
                    window.setLocation(xy.x + 10, xy.y + 10);
                    window.setVisible(true);
                }
                break;
            }

            case MouseEvent.MOUSE_EXITED:
                MouseEvent mouseEvent = (MouseEvent) event;
                // Converting to owner coordinates means leaving a child component while still over
                // the owner does not hide the popup.
                Point containerPoint = SwingUtilities.convertPoint(mouseEvent
                        .getComponent(), mouseEvent.getPoint(),
                        container);

                if (!container.contains(containerPoint)) {
                    window.setVisible(false);
                }
                break;
        }
    }
}
