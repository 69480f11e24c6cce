package unnamed;

/** A mutable holder of one value, for a method that hands a value back through a parameter. */
public class Box<T> {

	private T value;

	public Box() {
	}

	public Box(T value) {
		this.value = value;
	}

	public T get() { return value; }

	public void set(T value) { this.value = value; }

	/**
	 * Setting null makes the holder count as unset again.
	 */
	public boolean isSet() { return value != null; }
}
