package unnamed;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Builds a button step by step: the description of a {@link ButtonFactory} (label, tooltip, icons, size, edit mode,
 * selection, button class), then its style (the name the button gets) and its action, then the button.
 */
public class ButtonBuilder extends ButtonFactory {
    private String style;
    private Action buttonAction;

    public ButtonBuilder(Message2 label, Message2 tooltip, List<String> icons, Integer size, EditMode editMode,
                         Boolean selected, Class<? extends JComponent> buttonClass) {
        // The icon list goes to the Object-typed constructor, which takes any List as the
        // per-state icon names.
        super(label, tooltip, icons, size, editMode, selected, buttonClass);
    }

    /** @return the icon names of the button's states (normal, selected, rollover, disabled) */
    public static List<String> iconNames(String... names) {
        // Same as listOf.
        return listOf(names);
    }

    /** Sets the style of the button: the name it gets. */
    public ButtonBuilder style(String style) {
        this.style = style;
        return this;
    }

    /** Sets what the button does. */
    public ButtonBuilder action(Action action) {
        this.buttonAction = action;
        return this;
    }

    /** @return the button as described */
    public AbstractButton build() {
        // This builds a new description from this one's fields, with style as the button's name.
        // Listeners attached to this builder stay with it and are not added to the new button.
        return new ButtonFactory(label, tooltip, icon, entries, size, editMode, flag, componentClass, cursor, style,
                buttonAction).createButton();
    }
}
