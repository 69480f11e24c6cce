/*
 * A mutable box for one double that starts at 0.0 and can also be built from any Number.
 */
package unnamed;

public class DoubleHolder {

	public DoubleHolder() {
		this(0.0);
	}

	/**
	 * Constructor for DoubleHolder.
	 */
	public DoubleHolder(final Number value) {
		// Converts the Number with doubleValue, so passing null throws a NullPointerException.
		this(value.doubleValue());
	}

	/**
	 * Constructor for DoubleHolder.
	 */
	public DoubleHolder(double value) {
		super();
		setValue(value);
	}

	private double value = 0.0;

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
