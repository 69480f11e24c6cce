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
        // Every field gets its own default spin description, made at construction.
        this.settings = NodeEditorUtils.createDefaultSpec();
    }

    /** @return the dimension of the edited value (length, angle, ...) */
    public Dimension2 getFormat() {
        // These getters follow getType() and fail for an item without a property, whose type is
        // NONE.
        return getType().getCategory();
    }

    /** @return the unit setting the value is shown with */
    public Widget getHelper() {
        return getType().getWidget();
    }

    /** @return the unit the value is shown in */
    public DisplayItem getUnit() {
        return getHelper().getUnit();
    }

    @Override
    public ComponentBinding<?> build() {
        return new PickerEditor(this);
    }
}
