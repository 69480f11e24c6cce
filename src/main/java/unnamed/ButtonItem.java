package unnamed;

import javax.swing.JCheckBox;

/**
 * The plain item of an options panel: edits one property with the editor that its type calls for
 * ({@link NodeEditorUtils#createEditor}).
 */
public class ButtonItem extends EditorContext {
    /** The context that holds the property (same as {@link #source}). */
    public final EvalContext owner;
    /** Layout of the item's widget (same as {@link #parent}), may be null. */
    public final Callback options;

    /**
     * Without layout options, so options stays null.
     */
    public ButtonItem(Message2 label, PropertyKey key, EvalContext owner) {
        this(label, key, owner, null);
    }

    public ButtonItem(Message2 label, PropertyKey key, EvalContext owner, Callback options) {
        super(label, key, owner, options);
        this.owner = owner;
        this.options = options;
    }

    @Override
    public ComponentBinding<?> build() {
        return NodeEditorUtils.createEditor(this);
    }

    /** @return the description of the item's button or check box */
    public ButtonFactory getButtonFactory() {
        // A new factory on each call, so it follows the current edit mode; the widget class is
        // always JCheckBox, whatever the property's type.
        return new ButtonFactory(name, Message2.EMPTY, null, 0, getEditMode(), Boolean.FALSE, JCheckBox.class);
    }
}
