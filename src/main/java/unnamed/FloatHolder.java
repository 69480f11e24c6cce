/*
 * A mutable box for one float that starts at 0.0f and can also be built from any Number.
 */
package unnamed;

public class FloatHolder {

	public FloatHolder() {
		this(0.0f);
	}

	/**
	 * Constructor for FloatHolder.
	 */
	public FloatHolder(final Number value) {
		// floatValue may round a double or long value that needs more precision.
		this(value.floatValue());
	}

	/**
	 * Constructor for FloatHolder.
	 */
	public FloatHolder(final float value) {
		super();
		setValue(value);
	}

	private float value = 0.0f;

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
