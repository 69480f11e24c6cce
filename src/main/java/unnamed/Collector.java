package unnamed;

/** A mutable int counter that lambdas can update (a running count, a sum or a stored index). */
public class Collector {
	private int value;
	/**
	 * Counts increment and add calls only, never set, so after add(5) twice the value is 10 and
	 * the count is 2.
	 */
	private int count;

	public Collector() {
		this(0);
	}

	public Collector(int initial) {
		this.value = initial;
	}

	public synchronized int get() {
		return value;
	}

	public synchronized void set(int value) {
		this.value = value;
	}

	public int getValue() {
		return get();
	}

	public void setValue(int value) {
		set(value);
	}

	/** Adds one to the value. */
	public synchronized void increment() {
		value++;
		count++;
	}

	/** Adds an amount to the value. */
	public synchronized void add(int amount) {
		// Overflow wraps around without an error.
		value += amount;
		count++;
	}

	/** How many times the value was incremented or added to. */
	public synchronized int getCount() {
		return count;
	}

	public synchronized void setCount(int count) {
		this.count = count;
	}

	public int getTotal() {
		return get();
	}

	@Override
	public String toString() {
		return Integer.toString(get());
	}
}
