package unnamed;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/**
 * Describes a button of an options panel or toolbar: label, tooltip, icon names (one per button state:
 * normal, selected, rollover, disabled), size, edit mode, selected state, button class, cursor, name and
 * action. {@link #createButton()} makes the button.
 */
public class ButtonFactory extends ComponentBinder {
    /** Icon names, one per button state; empty when the button shows its label. */
    public final List<String> entries;
    /** Number of icon names. */
    public final int entryCount;
    /** Text of the button's tooltip (same as {@link #tooltip}). */
    public final Message2 labelText;
    /** Name of the button's single icon, may be null. */
    public final String icon;
    /** Cursor over the button, may be null. */
    public final Cursor cursor;
    /** Action of the button, may be null. */
    public final Action action;
    /** Listeners attached after the description was made; each button made from it runs them when pressed. */
    private final List<ActionListener> attached = new ArrayList<>();

    /** @param icon the name of the button's icon, or the list of its icon names (one per state) */
    @SuppressWarnings("unchecked")
    public ButtonFactory(Message2 label, Message2 tooltip, Object icon, Integer size, EditMode editMode,
                         Boolean selected, Class<? extends JComponent> buttonClass) {
        // A List becomes the state icon names and leaves the single icon null. Anything else is
        // cast to String, so another type throws ClassCastException, while null leaves both unset.
        // List elements are unchecked; a non-String one fails when createButton loads it.
        this(label, tooltip, icon instanceof List ? null : (String) icon, icon instanceof List ? (List<String>) icon : null,
                size, editMode, selected, buttonClass, null, null, null);
    }

    public ButtonFactory(Message2 label, Message2 tooltip, String icon, List<String> icons, Integer size,
                         EditMode editMode, Boolean selected, Class<? extends JComponent> buttonClass,
                         Cursor cursor, String name, Action action) {
        // A null button class becomes JButton.
        super(label, tooltip, editMode, buttonClass == null ? JButton.class : buttonClass, size, selected,
                null, name);
        this.icon = icon;
        // The names are copied, so later changes to the caller's list do not reach this
        // description. A null list becomes an empty list.
        this.entries = icons == null ? new ArrayList<>() : new ArrayList<>(icons);
        // Fixed here: createButton and createMenuItem read only the first entryCount names.
        this.entryCount = this.entries.size();
        // This is the tooltip, not the label.
        this.labelText = tooltip;
        this.cursor = cursor;
        this.action = action;
    }

    /** Has each button made from this description run the handler when it is pressed. */
    public void attach(ActionListener handler) {
        // Null is ignored. Handlers are never removed.
        if (handler != null) {
            attached.add(handler);
        }
    }

    /** @return a new button as described */
    public AbstractButton createButton() {
        JComponent component = createComponent();
        // A component that is not an AbstractButton is dropped, and a plain JToggleButton is used
        // instead.
        AbstractButton button = component instanceof AbstractButton b ? b : new JToggleButton();
        if (action != null) {
            // The action is set first. Swing's setAction copies text and icon from the action, so
            // the icons loaded below override the action's icon.
            button.setAction(action);
        }
        attach(button);
        // The handlers attached so far are added to this button only. A handler attached later
        // reaches only buttons made after it.
        attached.forEach(button::addActionListener);
        // A missing or non-positive size gives 16-pixel icons.
        int iconSize = size == null || size <= 0 ? 16 : size;
        // State names win over the single icon. Positions 0 to 3 are normal, selected, rollover
        // and disabled, unlike setUp, where 3 is pressed.
        if (entryCount > 0) {
            button.setIcon(IconLoader.load(entries.get(0), iconSize));
            if (entryCount > 1) {
                button.setSelectedIcon(IconLoader.load(entries.get(1), iconSize));
            }
            if (entryCount > 2) {
                button.setRolloverIcon(IconLoader.load(entries.get(2), iconSize));
            }
            if (entryCount > 3) {
                button.setDisabledIcon(IconLoader.load(entries.get(3), iconSize));
            }
        } else if (icon != null) {
            button.setIcon(IconLoader.load(icon, iconSize));
        }
        Icon shown = button.getIcon();
        // An icon button with an empty label shows the icon alone. A null label leaves the text as
        // it is.
        if (shown != null && label != null && label.toString().isEmpty()) {
            button.setText(null);
        }
        if (cursor != null) {
            button.setCursor(cursor);
        }
        return button;
    }

    @Override
    public JComponent getComponent() {
        // Each call makes a new button and adds the attached handlers to it again.
        return createButton();
    }

    public ButtonFactory(Message2 label, Message2 tooltip, String icon, String stateIcon, Integer size,
                         EditMode editMode, Boolean selected, Class<? extends JComponent> buttonClass,
                         Cursor cursor, String name, Action action) {
        // A null or empty state icon gives no state list, so the single icon is used. Otherwise
        // the one-name list takes precedence over it.
        this(label, tooltip, icon, stateIcon == null || stateIcon.isEmpty() ? null : List.of(stateIcon), size,
                editMode, selected, buttonClass, cursor, name, action);
    }

    /** @return the action of the button; without one, a listener that runs the attached handlers */
    public ActionListener getActionListener() {
        // With an action, the attached handlers are not run through this listener. The lambda
        // reads the list at each event, so handlers attached later are included.
        return action != null ? action : e -> attached.forEach(handler -> handler.actionPerformed(e));
    }

    /**
     * @param action action of the item (its own action when null)
     * @return a menu item with this button's label, tooltip and icon
     */
    public JMenuItem createMenuItem(Action action) {
        JMenuItem item = new JMenuItem(action != null ? action : this.action);
        String text = textOf(label);
        // Text is set only when non-empty, so otherwise the item keeps the text it took from the
        // action.
        if (text != null && !text.isEmpty()) {
            item.setText(text);
        }
        setToolTip(item, tooltip);
        if (entryCount > 0) {
            // Menu icons are always 16 pixels, whatever the button size.
            item.setIcon(IconLoader.load(entries.get(0), 16));
        } else if (icon != null && !icon.isEmpty()) {
            item.setIcon(IconLoader.load(icon, 16));
        }
        // Any edit mode other than ENABLED, null included, gives a disabled item.
        item.setEnabled(editMode == EditMode.ENABLED);
        return item;
    }

    // ---- lists of icon names (or icons), one per button state: normal, selected, rollover, pressed

    /** @return the names, in order */
    public static List<String> optionList(String... names) {
        // Each call returns a new, growable list. An empty call gives an empty list, and a null
        // array throws NullPointerException.
        List<String> list = new ArrayList<>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    /** @see #optionList(String...) */
    public static List<String> listOf(String... names) {
        return optionList(names);
    }

    /** @see #optionList(String...) */
    public static List<String> toLabelList(String... names) {
        return optionList(names);
    }

    /** @see #optionList(String...) */
    public static List<String> createOptions(String... names) {
        return optionList(names);
    }

    /** @see #optionList(String...) */
    public static List<String> toList(String... names) {
        return optionList(names);
    }

    /** @see #optionList(String...) */
    public static List<String> toTextList(String... names) {
        return optionList(names);
    }

    /** @see #optionList(String...) */
    public static List<String> toImageList(String... names) {
        return optionList(names);
    }

    /** @see #optionList(String...) */
    public static List<String> loadImages(String... names) {
        return optionList(names);
    }

    /** @see #optionList(String...) */
    public static List<String> createIcon(String... names) {
        return optionList(names);
    }

    /** @see #optionList(String...) */
    public static List<String> createButtonList(String... names) {
        return optionList(names);
    }

    /** @return the icons (icon names or {@link Icon}s), in order */
    public static List<Object> iconList(Object... icons) {
        // The list is copied into an ArrayList, so it can grow. Names and Icons may be mixed.
        return new ArrayList<>(Arrays.asList(icons));
    }

    // ---- actions

    /** @return an action that runs the code */
    public static Action createAction(Runnable code) {
        // The action has no name or icon, and the event is not passed to the code.
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                code.run();
            }
        };
    }

    /** @see #createAction(Runnable) */
    public static Action toAction(Runnable code) {
        return createAction(code);
    }

    /** @see #createAction(Runnable) */
    public static Action create(Runnable code) {
        return createAction(code);
    }

    /**
     * @param label button text
     * @param tooltip tooltip, may be null
     * @param action what the button does
     * @return a text button
     */
    public static JButton create(Message2 label, Message2 tooltip, Action action) {
        JButton button = new JButton(action);
        // Set after construction, so the label replaces the action's name. A null label gives
        // empty text.
        button.setText(label == null ? "" : label.toString());
        setToolTip(button, tooltip);
        return button;
    }

    /**
     * @return a tooltip: the label in bold, the tooltip text and, when given, the longer text below
     */
    public static Message createTooltip(String label, String tooltip, String longTooltip) {
        // The label is always included. The tooltip and the longer text are each left out when
        // null or empty.
        StringBuilder html = new StringBuilder("<html><b>").append(Message2.format(label)).append("</b>");
        if (tooltip != null && !tooltip.isEmpty()) {
            html.append("<br>").append(Message2.format(tooltip));
        }
        if (longTooltip != null && !longTooltip.isEmpty()) {
            html.append("<br><i>").append(Message2.format(longTooltip)).append("</i>");
        }
        return new Message(null, html.append("</html>").toString());
    }

    // ---- buttons from icon names of their states

    /**
     * Makes an icon button: the icons of its states are named one by one.
     * @param text button text, may be null
     * @param icon icon (name) of the normal state
     * @param selectedIcon icon of the selected state
     * @param rolloverIcon icon under the mouse
     * @param pressedIcon icon while pressed
     * @param disabledIcon icon while disabled
     * @param disabledSelectedIcon icon while disabled and selected
     * @param action what the button does, may be null
     * @param tooltip tooltip, may be null
     * @param size icon height in pixels
     */
    public static JButton createButton(Message2 text, String icon, String selectedIcon, String rolloverIcon,
                                       String pressedIcon, String disabledIcon, String disabledSelectedIcon,
                                       Action action, Message2 tooltip, int size) {
        // List.of rejects null elements, so missing names become "". toIcon treats "" as no icon,
        // so each name keeps the index of its state.
        return setUp(new JButton(), text, List.of(orEmpty(icon), orEmpty(selectedIcon), orEmpty(rolloverIcon),
                orEmpty(pressedIcon), orEmpty(disabledIcon), orEmpty(disabledSelectedIcon)), action, tooltip, size);
    }

    /** @see #createButton(Message2, String, String, String, String, String, String, Action, Message2, int) */
    public static JButton create(Message2 text, String icon, String selectedIcon, String rolloverIcon,
                                 String pressedIcon, String disabledIcon, String disabledSelectedIcon,
                                 Action action, Message2 tooltip, int size) {
        return createButton(text, icon, selectedIcon, rolloverIcon, pressedIcon, disabledIcon,
                disabledSelectedIcon, action, tooltip, size);
    }

    /** A toggle (selectable) icon button; see {@link #createButton(Message2, String, String, String, String, String, String, Action, Message2, int)}. */
    public static JRadioButton createToggleButton(Message2 text, String icon, String selectedIcon,
                                                  String rolloverIcon, String pressedIcon, String disabledIcon,
                                                  String disabledSelectedIcon, Action action, Message2 tooltip,
                                                  int size) {
        return setUp(new JRadioButton(), text, List.of(orEmpty(icon), orEmpty(selectedIcon), orEmpty(rolloverIcon),
                orEmpty(pressedIcon), orEmpty(disabledIcon), orEmpty(disabledSelectedIcon)), action, tooltip, size);
    }

    /** A radio icon button (one of a group); see {@link #createToggleButton}. */
    public static JRadioButton createRadioButton(Message2 text, String icon, String selectedIcon,
                                                 String rolloverIcon, String pressedIcon, String disabledIcon,
                                                 String disabledSelectedIcon, Action action, Message2 tooltip,
                                                 int size) {
        return createToggleButton(text, icon, selectedIcon, rolloverIcon, pressedIcon, disabledIcon,
                disabledSelectedIcon, action, tooltip, size);
    }

    /**
     * A view-mode radio button: its icon is named by a message, in an icon folder.
     * @param text button text
     * @param tooltip tooltip
     * @param folder icon folder
     * @param selectedIcon icon of the selected state, in the folder, may be null
     * @param rolloverIcon icon under the mouse, in the folder, may be null
     * @param iconName name of the normal icon
     * @param size icon height
     */
    public static JRadioButton createModeButton(Message2 text, Message2 tooltip, String folder, String selectedIcon,
                                                String rolloverIcon, Message2 iconName, int size) {
        String base = folder == null ? "" : folder;
        // The folder is put in front of each name. A missing selected or rollover icon gives "",
        // which means no icon for that state.
        return setUp(new JRadioButton(), text, List.of(base + (iconName == null ? "" : iconName.toString()),
                selectedIcon == null ? "" : base + selectedIcon, rolloverIcon == null ? "" : base + rolloverIcon),
                null, tooltip, size);
    }

    // ---- buttons from a list of icons

    /**
     * Makes an icon button from the icons of its states.
     * @param text button text, may be null
     * @param icons icons (names or {@link Icon}s) of the states: normal, selected, rollover, pressed
     * @param label text shown beside the icon, may be null or empty
     * @param folder folder of the icon names, may be null
     * @param action what the button does, may be null
     * @param tooltip tooltip, may be null
     * @param size icon height in pixels
     */
    public static JButton createButton(Message2 text, List<?> icons, String label, String folder, Action action,
                                       Message2 tooltip, int size) {
        // The label is set after setUp, so it replaces the text, including the null text setUp
        // leaves on an icon-only button.
        return withLabel(setUp(new JButton(), text, inFolder(icons, folder), action, tooltip, size), label);
    }

    /** A toggle icon button; see {@link #createButton(Message2, List, String, String, Action, Message2, int)}. */
    public static JRadioButton createToggleButton(Message2 text, List<?> icons, String label, String folder,
                                                  Action action, Message2 tooltip, int size) {
        return withLabel(setUp(new JRadioButton(), text, inFolder(icons, folder), action, tooltip, size), label);
    }

    /** A toggle icon button of the size and label style (as the view tool bar makes them). */
    public static JRadioButton createToggleButton(Message2 text, List<?> icons, int size, String folder,
                                                  Action action, Message2 tooltip, String style) {
        // The style is passed on as the label argument.
        return createToggleButton(text, icons, style, folder, action, tooltip, size);
    }

    /** An icon button of the size and label style (as the view tool bar makes them). */
    public static JButton createButton(Message2 text, List<?> icons, int size, String folder, Action action,
                                       Message2 tooltip, String style) {
        return createButton(text, icons, style, folder, action, tooltip, size);
    }

    /** A radio icon button; see {@link #createButton(Message2, List, String, String, Action, Message2, int)}. */
    public static JRadioButton createRadioButton(Message2 text, List<?> icons, String label, String folder,
                                                 Action action, Message2 tooltip, int size) {
        return createToggleButton(text, icons, label, folder, action, tooltip, size);
    }

    /** A toggle button; see {@link #createButton(Message2, List, String, String, Action, Message2, int)}. */
    public static JToggleButton createToggle(Message2 text, List<?> icons, String label, String folder,
                                             Action action, Message2 tooltip, int size) {
        return withLabel(setUp(new JToggleButton(), text, inFolder(icons, folder), action, tooltip, size), label);
    }

    /**
     * A toggle button with a layout constraint as its name.
     * @param constraint layout constraint (kept as the button's name)
     * @param selected whether it starts selected
     */
    public static JToggleButton createToggle(Message2 text, List<?> icons, String constraint, Message2 tooltip,
                                             int size, boolean selected) {
        // Unlike the other list forms, the names here are not put in a folder.
        JToggleButton button = setUp(new JToggleButton(), text, icons, null, tooltip, size);
        button.setName(constraint);
        button.setSelected(selected);
        return button;
    }

    /**
     * A small icon button.
     * @param icons icons of the states
     * @param icon icon of the normal state when the list is empty
     * @param tooltip tooltip: a text key, or a message
     * @param size icon height
     * @param action what the button does
     */
    public static JButton createButton(List<?> icons, String icon, Object tooltip, int size, Action action) {
        // The single icon is used only when the list is null or empty.
        List<?> states = icons == null || icons.isEmpty() ? List.of(orEmpty(icon)) : icons;
        // A Message2 tooltip gives its own text; any other object is formatted by Message2.format
        // from its toString. The button gets no text.
        return setUp(new JButton(), null, states, action, tooltip == null ? null : new Message((String) null,
                tooltip instanceof Message2 message ? message.toString() : Message2.format(tooltip.toString())), size);
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    private static List<?> inFolder(List<?> icons, String folder) {
        // A null list, or no folder, returns the same list unchanged.
        if (icons == null || folder == null || folder.isEmpty()) {
            return icons;
        }
        List<Object> named = new ArrayList<>();
        for (Object icon : icons) {
            // Only non-empty names get the folder. Icons and "" stay as they are, so every state
            // keeps its position.
            named.add(icon instanceof String name && !name.isEmpty() ? folder + name : icon);
        }
        return named;
    }

    private static <B extends AbstractButton> B withLabel(B button, String label) {
        if (label != null && !label.isEmpty()) {
            button.setText(Message2.format(label));
        }
        return button;
    }

    private static Icon toIcon(Object icon, int size) {
        if (icon instanceof Icon i) {
            return i;
        }
        // "" or any other type gives null, and that state then gets no icon.
        if (icon instanceof String name && !name.isEmpty()) {
            return IconLoader.load(name, size);
        }
        return null;
    }

    /** The message's text; null while its hidden string is unset (or for no message). */
    private static String textOf(Message2 message) {
        return message == null ? null : message.toString();
    }

    /** Gives the component the message as its tooltip, unless the message has no text. */
    private static void setToolTip(javax.swing.JComponent component, Message2 tooltip) {
        String tip = textOf(tooltip);
        // An empty tip is skipped, so the component keeps any tooltip it already had, such as one
        // from its action.
        if (tip != null && !tip.isEmpty()) {
            component.setToolTipText(tip);
        }
    }

    /** Sets up a button: action, text, tooltip and the icons of its states (normal, selected, rollover, pressed, disabled, disabled selected). */
    private static <B extends AbstractButton> B setUp(B button, Message2 text, List<?> icons, Action action,
                                                      Message2 tooltip, int size) {
        if (action != null) {
            button.setAction(action);
        }
        // The text is always set, even when empty, so it replaces the name that setAction took
        // from the action.
        String shown = text == null ? "" : text.toString();
        button.setText(shown);
        setToolTip(button, tooltip);
        int iconSize = size <= 0 ? 16 : size;
        if (icons != null) {
            // At most six states are read; a shorter list leaves the later states without icons.
            Icon[] states = new Icon[6];
            for (int i = 0; i < Math.min(states.length, icons.size()); i++) {
                states[i] = toIcon(icons.get(i), iconSize);
            }
            if (states[0] != null) {
                button.setIcon(states[0]);
                // With no text, an icon button shows only its icon.
                if (shown.isEmpty()) {
                    button.setText(null);
                }
            }
            if (states[1] != null) {
                button.setSelectedIcon(states[1]);
            }
            if (states[2] != null) {
                button.setRolloverIcon(states[2]);
            }
            if (states[3] != null) {
                button.setPressedIcon(states[3]);
            }
            if (states[4] != null) {
                button.setDisabledIcon(states[4]);
            }
            if (states[5] != null) {
                button.setDisabledSelectedIcon(states[5]);
            }
        }
        return button;
    }
}
