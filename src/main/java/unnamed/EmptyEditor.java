package unnamed;

import javax.swing.JComponent;
import javax.swing.JLabel;

/** Editor of a property without a value ({@link PropertyType#EMPTY}): shows the item's label only. */
public class EmptyEditor extends ComponentBinding<Object> {

    public EmptyEditor(Context4 item) {
        super(item);
    }

    @Override
    protected JComponent createComponent() {
        return new JLabel(getEffectiveValue().toString());
    }

    /**
     * A property without a value has nothing to store, so edits are dropped.
     */
    @Override
    protected void applyValue(Object newValue) {
    }

    @Override
    protected Object fetchValue() {
        return getRawValue();
    }

    @Override
    public Object currentValue() {
        // Always the raw value, since nothing is ever applied.
        return fetchValue();
    }
}
