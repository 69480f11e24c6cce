/*
 * A mutable box for one long that can be built from any Number, which longValue narrows.
 */
package unnamed;

public class LongHolder {
	public LongHolder() {
		this(0);
	}

	public LongHolder(final Number value) {
		this(value.longValue());
	}

	public LongHolder(long value) {
		super();
		setValue(value);
	}

	private long value = 0;

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	/**
	 * At Long.MAX_VALUE this wraps around to Long.MIN_VALUE.
	 */
	public void increment() {
		value++;
	}
}
