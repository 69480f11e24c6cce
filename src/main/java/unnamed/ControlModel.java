package unnamed;

/**
 * Item of a numeric field (a {@link PickerEditor}): besides the property it holds the description of the
 * spinner widget ({@link #settings}).
 */
public class ControlModel extends ButtonItem {
    /** Description of the spinner widget. */
    public final ComponentBinder settings;

    public ControlModel(Message2 label, PropertyKey key, EvalContext owner, Callback options) {
        super(label, key, owner, options);
        this.settings = NodeEditorUtils.createDefaultSpec();
    }

    @Override
    public ComponentBinding<?> build() {
        return new PickerEditor(this);
    }
}
