package unnamed;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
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

    public ButtonFactory(Message2 label, Message2 tooltip, String icon, Integer size, EditMode editMode,
                         Boolean selected, Class<? extends JComponent> buttonClass) {
        this(label, tooltip, icon, null, size, editMode, selected, buttonClass, null, null, null);
    }

    public ButtonFactory(Message2 label, Message2 tooltip, String icon, List<String> icons, Integer size,
                         EditMode editMode, Boolean selected, Class<? extends JComponent> buttonClass,
                         Cursor cursor, String name, Action action) {
        super(label, tooltip, editMode, buttonClass == null ? JButton.class : buttonClass, size, selected,
                action, name);
        this.icon = icon;
        this.entries = icons == null ? new ArrayList<>() : new ArrayList<>(icons);
        this.entryCount = this.entries.size();
        this.labelText = tooltip;
        this.cursor = cursor;
        this.action = action;
    }

    /** @return a new button as described */
    public AbstractButton createButton() {
        JComponent component = createComponent();
        AbstractButton button = component instanceof AbstractButton b ? b : new JToggleButton();
        if (action != null) {
            button.setAction(action);
        }
        attach(button);
        int iconSize = size == null || size <= 0 ? 16 : size;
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
        return createButton();
    }

    /** @return the names, in order (icon names of the button states) */
    public static List<String> optionList(String... names) {
        return new ArrayList<>(Arrays.asList(names));
    }

    /** @see #optionList(String...) */
    public static List<String> toLabelList(String[] names) {
        return optionList(names);
    }

    /** @see #optionList(String...) */
    public static List<String> listOf(String... names) {
        return optionList(names);
    }

    /** @see #optionList(String...) */
    public static List<String> createOptions(String[] names) {
        return optionList(names);
    }
}
