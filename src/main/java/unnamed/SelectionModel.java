package unnamed;

import javax.swing.AbstractSpinnerModel;

/**
 * The spinner model of a {@link ValueSpinner}: the current measurement, stepped in the unit it is shown in by the
 * spinner's step factor (the place of the digit the caret is on).
 */
class SelectionModel extends AbstractSpinnerModel {

	final ValueSpinner owner;
	Measurement<DisplayItem> current;

	SelectionModel(ValueSpinner owner) {
		this.owner = owner;
	}

	@Override
	public Object getValue() {
		return current;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setValue(Object value) {
		// Null is allowed and clears the value; any other value that is not a measurement is
		// rejected.
		if (value != null && !(value instanceof Measurement))
			throw new IllegalArgumentException("not a measurement: " + value);
		// Equal values fire nothing, so listeners hear only real changes.
		if (value == null ? current == null : value.equals(current))
			return;
		current = (Measurement<DisplayItem>) value;
		fireStateChanged();
	}

	/** The current value moved by {@code steps} times the spinner's step factor, in the same unit. */
	Measurement<DisplayItem> createValue(double steps) {
		// With no value the spinner has no next or previous value.
		if (current == null)
			return null;
		// Example: 12.5 with step factor 0.1 gives about 12.6 next and 12.4 previous, in the same
		// unit.
		return new Measurement<>(current.getUnit(), current.getValue() + steps * owner.getStepFactor());
	}

	@Override
	public Object getNextValue() {
		return createValue(1);
	}

	@Override
	public Object getPreviousValue() {
		return createValue(-1);
	}
}
