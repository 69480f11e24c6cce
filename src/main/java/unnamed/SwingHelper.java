/*
 * Static Swing helpers for building forms and chrome: GridBag constraints for two-column rows,
 * recursive walks that set enabled state or popup menus on a container tree, listener wiring that
 * follows a text component's document, colour derivation and status colours, preset LayoutConfig
 * values, buttons, borders, taskbar progress and change-event dispatch. Shared state is the
 * lookupStrings table, which other members index at fixed positions, and the mutable
 * foregroundColor used by applyForeground. Static initialisers run top to bottom, so lookupStrings
 * is built before the titleFont block reads from it.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Taskbar;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class SwingHelper {
    private static final int accentSpacing = 2;

    /**
     * Fixed 31-slot table read by index throughout the class, for font names, property names,
     * component names and layout strings; slots nobody writes stay null.
     */
    private static final String[] lookupStrings;
    static {
        String[] strings = new String[31];
        int count = 0;
        // two encoded blocks of length-prefixed pieces, each block with its own key
        String data = "";
        int dataLength = data.length();
        // The first piece length comes from this constant; after that, each piece length is read
        // from the character that follows the previous piece.
        int pieceLength = '\u001b';
        int key = 120;
        boolean lastBlock = false;
        int position = -1;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] chars = data.substring(position, position + pieceLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 67;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 32;
                        break;
                    case 5:
                        mask = 78;
                        break;
                    default:
                        mask = 75;
                        break;
                }
                // Each character is XORed with the block key combined with one of seven masks,
                // chosen by the character's index modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // Moves past the piece just decoded; if data is left, the next char is the next
            // piece's length, otherwise the code switches to the second block or stops.
            if ((position += pieceLength) < dataLength) {
                pieceLength = data.charAt(position);
                continue;
            }
            // Stops after the second block, so at most two blocks are read.
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            pieceLength = '\u0015';
            key = 37;
            position = -1;
            lastBlock = true;
        }
        lookupStrings = strings;
    }

    private static final Color titleColor;
    static {
        titleColor = Color.GRAY;
    }

    private static final Font titleFont;
    static {
        // Reads slot 23, which works only because the lookupStrings initialiser above has already
        // run.
        titleFont = new Font(SwingHelper.lookupStrings[23], Font.BOLD, 14);
    }

    /**
     * Public and non-final: reassigning it changes the border of every button that configureButton
     * styles afterwards.
     */
    public static Border emptyBorder = BorderFactory.createEmptyBorder(7, 7, 7, 7);
    /**
     * Insets are (top, left, bottom, right): the first column gets no left margin and a 5px right
     * margin, while other columns mirror this, so two adjacent cells end up 10px apart.
     */
    private static final Insets firstInsets = new Insets(5, 0, 5, 5);
    private static final Insets otherInsets = new Insets(5, 5, 5, 0);
    /**
     * Null until setForegroundColor or resetForegroundColor runs; applyForeground falls back to it
     * for unknown levels.
     */
    private static Color foregroundColor;
    private static final Color successColor;
    static {
        successColor = Color.GREEN;
    }

    private static final Color warningColor;
    private static final Color errorColor;
    static {
        warningColor = new Color(220, 170, 0);
        errorColor = Color.RED;
    }

    private SwingHelper() {
    }

    /**
     * The first argument goes to gridx, so a value of 0 means the leftmost column. Example:
     * createConstraints(0, 3) gives gridx 0, gridy 3, WEST, BOTH, firstInsets and weightx 0.1;
     * createConstraints(1, 3) gives EAST, HORIZONTAL, otherInsets and weightx 1.0.
     */
    public static GridBagConstraints createConstraints(int row, int column) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = row;
        c.gridy = column;
        c.gridwidth = (0x1);
        c.gridheight = (0x1);
        c.anchor = (row == 0) ? GridBagConstraints.WEST : GridBagConstraints.EAST;
        c.fill = (row == 0) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        c.insets = (row == 0) ? firstInsets : otherInsets;
        // With the 0.1 to 1.0 weights, spare width goes mostly to the second column, roughly ten
        // parts for every one part the first column gets.
        c.weightx = (row == 0 ? 0.1 : 1.0);
        c.weighty = 1.0;

        return c;
    }

    /**
     * Same column rules as createConstraints, but the third and fourth arguments set gridwidth and
     * gridheight, so a cell can span several grid cells.
     */
    public static GridBagConstraints createSpanConstraints(int row, int column, int rows, int columns) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = row;
        c.gridy = column;
        c.gridwidth = rows;
        c.gridheight = columns;
        c.anchor = (row == 0) ? GridBagConstraints.WEST : GridBagConstraints.EAST;
        c.fill = (row == 0) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        c.insets = (row == 0) ? firstInsets : otherInsets;
        c.weightx = (row == 0 ? 0.1 : 1.0);
        c.weighty = 1.0;

        return c;
    }

    public static void bindChangeListener(JTextComponent component, ChangeListener listener) {
        bindChangeListenerOption(component, listener, false);
    }

    /**
     * A single DocumentSync serves both the current document and any document set later; the once
     * flag is passed to DocumentSync unchanged. Both arguments must be non-null.
     */
    public static void bindChangeListenerOption(JTextComponent component, ChangeListener listener, boolean once) {
        Objects.requireNonNull(component);
        Objects.requireNonNull(listener);

        DocumentSync d = new DocumentSync(listener, component, once);

        // When the watched property fires, d is detached from the old Document and attached to the
        // new one, so edits keep reaching the listener after the document is replaced.
        component.addPropertyChangeListener(SwingHelper.lookupStrings[3], e -> {
            Document oldDoc = (Document) e.getOldValue();
            Document newDoc = (Document) e.getNewValue();
            if (oldDoc != null) oldDoc.removeDocumentListener(d);
            if (newDoc != null) newDoc.addDocumentListener(d);
            // Calls d directly with a null event so the listener also reacts to the swap itself,
            // since text can change without any edit being made.
            d.changedUpdate(null);
        });

        // Attaches to the document present at bind time; the property listener above handles only
        // later replacements.
        Document doc = component.getDocument();
        if (doc != null) {
            doc.addDocumentListener(d);
        }
    }

    /**
     * Climbs from a component to its enclosing window, and from window to owner, until a JFrame is
     * found. Once the chain runs out, windowForComponent yields null and the first check throws
     * IllegalArgumentException.
     */
    public static Frame frameOf(Component comp) {
        if (comp == null) throw new IllegalArgumentException(lookupStrings[29]);
        if (comp instanceof JFrame f) return f;
        return frameOf(SwingUtilities.windowForComponent(comp));
    }

    /**
     * Walks getParent upward and returns the first Window; if the chain ends without one,
     * including a null argument, the shared JOptionPane root frame is returned instead.
     */
    public static Window windowOf(Component component) {
        if (component == null) return JOptionPane.getRootFrame();
        if (component instanceof Window w) return w;
        return windowOf(component.getParent());
    }

    public static PickerEditor createBoundControl(PropertyType entry, DisplayItem component, double extent,
                                                  String field, Message2 legend) {
        return createBoundControlWithMode(entry, component, extent, field, legend, true);
    }

    /**
     * Wraps the display item and extent in a Measurement, guards it with a NullHandler, then pairs
     * it with a value accessor bound to entry and field. The result is a PickerEditor whose model
     * uses the tertiary layout.
     */
    public static PickerEditor createBoundControlWithMode(
            PropertyType entry,
            DisplayItem component,
            double extent,
            String field,
            Message2 legend,
            boolean editable) {
        Measurement<DisplayItem> measurement = new Measurement<>(component, extent);
        NullHandler<Measurement<DisplayItem>> peer = new NullHandler<>(measurement);

        // The editable branch reads and writes through a null ValueScope, passes true as the third
        // setValue argument and always reports ENABLED; the read-only branch supplies only a
        // getter.
        EditorControl control = editable
                ? EvalContext.editable(
                entry,
                field,
                n -> n.getValue((ValueScope) null),
                (n, v) -> n.setValue(null, v, true),
                n -> EditMode.ENABLED)
                : EvalContext.readOnly(
                entry,
                field,
                y -> y.getValue((ValueScope) null));

        LayoutConfig configuration = tertiaryDescriptor();
        ControlModel model = new ControlModel(legend, control, peer, configuration);
        return new PickerEditor(model);
    }

    public static Border titledLineBorder(Color lineColor, String title) {
        return BorderFactory.createTitledBorder(BorderFactory.createLineBorder(lineColor), title);
    }

    /**
     * Depth-first over every descendant; the container passed in is not itself given the menu.
     */
    public static void setPopupMenuRecursive(Container container, JPopupMenu menu) {
        Component[] children = container.getComponents();

        for (Component child : children) {
            if (child instanceof JComponent jcomponent) jcomponent.setComponentPopupMenu(menu);
            // Any JComponent is also a Container, so this recursion reaches nested components at
            // every depth.
            if (child instanceof Container) setPopupMenuRecursive((Container) child, menu);
        }
    }

    public static void setEnabledRecursive(Container container, boolean flag) {
        Component[] children = container.getComponents();

        for (Component child : children) {
            if (child instanceof JComponent jcomponent) jcomponent.setEnabled(flag);
            if (child instanceof Container) setEnabledRecursive((Container) child, flag);
        }
    }

    /**
     * Same walk as setEnabledRecursive, but a component whose name equals lookupStrings[28] is
     * always disabled, whatever flag is. The null check keeps unnamed components from failing the
     * comparison.
     */
    public static void setEnabledExceptNamed(Container container, boolean flag) {
        Component[] children = container.getComponents();

        for (Component child : children) {
            if (child instanceof JComponent) {
                String name = ((JComponent) child).getName();

                if (name != null && name.equals(lookupStrings[28]))
                    ((JComponent) child).setEnabled(false);
                else ((JComponent) child).setEnabled(flag);
            }
            if (child instanceof Container) setEnabledExceptNamed((Container) child, flag);
        }
    }

    /**
     * Applies flag to each direct child, then recurses into child containers. A JPanel whose
     * tooltip matches lookupStrings[19] has its whole subtree disabled, even though the panel
     * itself was just given flag.
     */
    public static void setPanelEnabledRecursive(Container container, boolean flag) {
        Component[] children = container.getComponents();

        for (Component child : children) {
            if (child instanceof JComponent jcomponent) jcomponent.setEnabled(flag);

            if (child instanceof Container) {
                String tooltip = "";
                if (child instanceof JPanel) {
                    tooltip = ((JPanel) child).getToolTipText();
                }

                if (tooltip != null && tooltip.equals(lookupStrings[19]))
                    setEnabledRecursive((Container) child, false);
                else setEnabledRecursive((Container) child, flag);
            }
        }
    }

    /**
     * Children that are instances of type are skipped along with their entire subtree; a null type
     * skips nothing, which makes this behave like setEnabledRecursive.
     */
    public static <T extends Component> void setEnabledRecursiveByType(Container container, boolean flag, Class<T> type) {
        Component[] children = container.getComponents();

        for (Component child : children) {
            // The empty statement is the skip branch for matching children.
            if (type != null && (type.isInstance(child)));
            else {
                if (child instanceof JComponent) ((JComponent) child).setEnabled(flag);
                if (child instanceof Container) setEnabledRecursiveByType((Container) child, flag, type);
            }
        }
    }

    public static void setForegroundColor(Color color) {
        foregroundColor = color;
    }

    public static Color uiDefaultColor() {
        return UIManager.getColor(lookupStrings[10]);
    }

    public static Color uiSecondaryColor() {
        return UIManager.getColor(lookupStrings[7]);
    }

    public static Color uiTertiaryColor() {
        return UIManager.getColor(lookupStrings[5]);
    }

    public static void resetForegroundColor() {
        foregroundColor = uiDefaultColor();
    }

    public static Color deriveColor(Color sourceColor, ColorChannel channel) {
        return deriveColorWithAmounts(sourceColor, channel, 0.1f, 0.2f);
    }

    /**
     * Works in 0..1 float space: the chosen channel is raised by lightenAmount and capped at 1,
     * while the other two are lowered by darkenAmount and floored at 0. Example: (255,128,0) with
     * RED and 0.1/0.2 gives red 1.0, green 0.502-0.2=0.302 (about 77) and blue 0.
     */
    public static @Nullable Color deriveColorWithAmounts(Color sourceColor, ColorChannel channel,
                                                         float lightenAmount, float darkenAmount) {
        float red = sourceColor.getRed() / 255f;
        float green = sourceColor.getGreen() / 255f;
        float blue = sourceColor.getBlue() / 255f;

        switch (channel) {
            case RED:
                return new Color(
                        Math.min(red + lightenAmount, 1.0f),
                        Math.max(green - darkenAmount, 0.0f),
                        Math.max(blue - darkenAmount, 0.0f));
            case GREEN:
                return new Color(
                        Math.max(red - darkenAmount, 0.0f),
                        Math.min(green + lightenAmount, 1.0f),
                        Math.max(blue - darkenAmount, 0.0f));
            case BLUE:
                return new Color(
                        Math.max(red - darkenAmount, 0.0f),
                        Math.max(green - darkenAmount, 0.0f),
                        Math.min(blue + lightenAmount, 1.0f));
            // Any channel not matched above yields null, which is why the result is marked
            // Nullable.
            default:
                return null;
        }
    }

    /**
     * Pushes the UI default colour strongly toward blue: +0.9 on blue, and -0.4 on red and green.
     */
    public static Color accentColor() {
        Color base = SwingHelper.uiDefaultColor();
        return SwingHelper.deriveColorWithAmounts(base, ColorChannel.BLUE, 0.9f, 0.4f);
    }

    public static Color contrastingTextColor(Color background) {
        // Weighted brightness on a 0..255 scale using BT.601 luma weights. Example: pure blue
        // gives 114*255/1000 = 29.07, so text is white; yellow (255,255,0) gives 225.9, so text is
        // black.
        double brightness = (299 * background.getRed() + 587 * background.getGreen() + 114 * background.getBlue()) / 1000.0f;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Levels 1, 2 and 3 choose the success, warning and error colours; any other value uses the
     * current foregroundColor.
     */
    public static void applyForeground(JComponent component, int asymThreshold) {
        Color color;

        switch (asymThreshold) {
            case 0x1:
                color = successColor;
                break;
            case 0x2:
                color = warningColor;
                break;
            case 0x3:
                color = errorColor;
                break;
            default:
                color = foregroundColor;
        }

        component.setForeground(color);
    }

    /**
     * Each descriptor returns a new LayoutConfig built from three table entries, so callers may
     * change the result without affecting other callers.
     */
    public static LayoutConfig primaryDescriptor() {
        return new LayoutConfig(lookupStrings[12], lookupStrings[6], lookupStrings[13]);
    }

    public static LayoutConfig secondaryDescriptor() {
        return new LayoutConfig(lookupStrings[4], lookupStrings[8], lookupStrings[26]);
    }

    public static LayoutConfig tertiaryDescriptor() {
        return new LayoutConfig(lookupStrings[14], lookupStrings[22], lookupStrings[25]);
    }

    public static LayoutConfig quaternaryDescriptor() {
        return new LayoutConfig(lookupStrings[11], lookupStrings[30], lookupStrings[2]);
    }

    /**
     * Copies the tertiary preset and then overrides only its row constraints.
     */
    public static LayoutConfig derivedDescriptor() {
        return new LayoutConfig(tertiaryDescriptor()).setRowConstraints(SwingHelper.lookupStrings[15]);
    }

    public static LayoutConfig auxiliaryDescriptor() {
        return new LayoutConfig(lookupStrings[16], lookupStrings[27], lookupStrings[17]);
    }

    public static LayoutConfig footerDescriptor() {
        return new LayoutConfig(lookupStrings[9], lookupStrings[21], lookupStrings[24]);
    }

    public static LayoutConfig headerDescriptor() {
        return new LayoutConfig(lookupStrings[0], lookupStrings[1], lookupStrings[20]);
    }

    /**
     * Builds a binder for a read-only JTextArea with empty messages; the last argument comes from
     * table slot 18.
     */
    public static ComponentBinder createReadOnlyTextArea() {
        return new ComponentBinder(Message2.EMPTY, Message2.EMPTY, EditMode.READ_ONLY, JTextArea.class, null, true, null, lookupStrings[18]);
    }

    /**
     * Labels are always enabled. Text components also stay enabled, with editability carrying the
     * mode, so their text is still drawn normally and can be selected. All other components are
     * enabled only in ENABLED mode.
     */
    public static void applyEditMode(JComponent component, EditMode mode) {
        if (component instanceof JLabel) {
            component.setEnabled(true);
        } else if (component instanceof JTextComponent) {
            component.setEnabled(true);
            ((JTextComponent) component).setEditable(mode == EditMode.ENABLED);
        } else {
            component.setEnabled(mode == EditMode.ENABLED);
        }
    }

    public static JButton createButton(String text, String resourceUrl, int iconSize, String toolTip) {
        JButton button = new JButton();

        return configureButton(text, resourceUrl, iconSize, toolTip, button);
    }

    public static JToggleButton createToggleButton(String text, String resourceUrl, int iconSize, String toolTip) {
        JToggleButton button = new JToggleButton();

        return configureButton(text, resourceUrl, iconSize, toolTip, button);
    }

    /**
     * Shared styling for plain and toggle buttons: centred content, no margin, the shared
     * emptyBorder, and no focus ring or filled background, so only the icon and text show.
     */
    public static <T extends AbstractButton> T configureButton(String text, String resourceUrl, int iconSize,
                                                              String toolTip, T button) {
        button.setText(text);
        button.setIcon(IconLoader.load(resourceUrl, iconSize));
        // The rollover icon is loaded at 1.2 times the size, truncated: 20 becomes 24 and 17
        // becomes 20.
        button.setRolloverIcon(IconLoader.load(resourceUrl, (int) (iconSize * 1.2)));
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setVerticalAlignment(SwingConstants.CENTER);
        button.setToolTipText(toolTip);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorder(emptyBorder);
        button.setFocusPainted(false);
        button.setOpaque(true);
        button.setContentAreaFilled(false);
        return button;
    }

    /**
     * Returns true only when a window and a progress value are both given and the platform
     * supports a taskbar; otherwise nothing is changed.
     */
    public static boolean setTaskbarProgress(@Nullable Window window, @Nullable Float progress) {
        if (!(window == null || progress == null) && Taskbar.isTaskbarSupported()) {
            Taskbar taskbar = Taskbar.getTaskbar();
            taskbar.setWindowProgressState(window, Taskbar.State.NORMAL);
            // The Float is truncated to an int, so 42.9 shows as 42; the value is passed on
            // without any range check.
            taskbar.setWindowProgressValue(window, progress.intValue());
            return true;
        }
        return false;
    }

    /**
     * Adds a PathMouseListener to the target; windowComponent is only handed to that listener.
     */
    public static void addPathDropListener(@NotNull Component windowComponent, @NotNull Component targetComponent,
                                           @NotNull Path path) {
        targetComponent.addMouseListener(new PathMouseListener(path, windowComponent));
    }

    /**
     * Starts at the current focus owner and climbs parents; returns true if root is reached,
     * including when root itself has focus, and false when nothing is focused or the chain ends.
     */
    public static boolean hasFocusWithin(@NotNull Component root) {
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Component focused = manager.getFocusOwner();
        while (true) {
            if (focused == null) return false;
            if (focused == root) return true;
            focused = focused.getParent();
        }
    }

    /**
     * The title text is resolved through BundledMessage from the key, then placed at the top left
     * over a line border of the given colour and thickness.
     */
    public static TitledBorder titledBorder(String key, Color lineColor, int thickness, Font newFont) {
        return BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(lineColor, thickness),
                BundledMessage.lookupOrDefault(key),
                TitledBorder.LEFT,
                TitledBorder.TOP,
                newFont);
    }

    /**
     * Uses the class defaults: a gray 2px line and the bold 14pt titleFont.
     */
    public static TitledBorder defaultTitledBorder(String key) {
        return titledBorder(key, titleColor, 2, titleFont);
    }

    /**
     * getListenerList returns pairs of (listener class, listener).
     */
    public static void fireChangeEvent(EventListenerList listenerList, ChangeEvent e) {
        Object[] listeners = listenerList.getListenerList();
        // Walks the pairs from the end, so the most recently added ChangeListener is notified
        // first. Example: [ChangeListener, a, ActionListener, b, ChangeListener, c] calls c at
        // index 4, skips index 2, then calls a at index 0.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] != ChangeListener.class) continue;
            ((ChangeListener) listeners[i + 1]).stateChanged(e);
        }
    }

}
