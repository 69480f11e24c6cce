package unnamed;

/**
 * Item shown as a button (or toggle): pressing it writes the property, which runs the action of action keys
 * ({@link ActionFactory}) or switches boolean properties.
 */
public class ActionItem extends ButtonItem {
    /** Description of the button. */
    public final ButtonFactory buttonFactory;

    public ActionItem(Message2 label, PropertyKey key, EvalContext owner, ButtonFactory buttonFactory,
                      Callback options) {
        super(label, key, owner, options);
        this.buttonFactory = buttonFactory;
    }

    @Override
    public ButtonFactory getButtonFactory() {
        // Without a factory of its own, it uses the ButtonItem's.
        return buttonFactory != null ? buttonFactory : super.getButtonFactory();
    }

    @Override
    public ComponentBinding<?> build() {
        return new CheckBoxEditor(this, getButtonFactory());
    }
}
