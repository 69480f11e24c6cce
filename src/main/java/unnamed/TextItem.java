package unnamed;

/**
 * Item of a text property, with the description of its text widget and, optionally, an action button beside it.
 */
public class TextItem extends ButtonItem {
    /** Description of the text widget. */
    public final ComponentBinder binder;
    /** Action of the button beside the text, may be null. */
    public final PropertyKey action;
    /** Description of the button beside the text, may be null. */
    public final ButtonFactory buttonFactory;

    public TextItem(Message2 label, PropertyKey key, EvalContext owner, ComponentBinder binder, Callback options) {
        // There is no action button: action and buttonFactory are null. Note that this constructor
        // takes binder before options, and the other takes options before binder.
        this(label, key, null, owner, options, binder, null);
    }

    public TextItem(Message2 label, PropertyKey key, PropertyKey action, EvalContext owner, Callback options,
                    ComponentBinder binder, ButtonFactory buttonFactory) {
        super(label, key, owner, options);
        this.binder = binder;
        this.action = action;
        this.buttonFactory = buttonFactory;
    }

    @Override
    public ComponentBinding<?> build() {
        return new StringEditor(this);
    }
}
