/*
 * Holds two mutable object references, plus a shared static array whose presence makes each
 * construction flip the Flags4 flag.
 */
package unnamed;

/**
 * Mutable holder for two values.
 *
 */

public class Pair2 {

	private Object first = null;

	private Object second = null;

	private static Flags4[] slots;

	static {
		if (getSlots( ) != null)
			setSlots(new Flags4[5]);
	}

	public Pair2(Object key, Object value) {
		
		final Flags4[] slots = getSlots();
		
		// The key argument is kept as second and the value as first, so getFirst returns the
		// value.
		second = key;
		first = value;

		if (slots != null)
			Flags4.setFlag(! Flags4.getFlag());
		
		return;
	}

	public Object getFirst() {
		return first;
	}

	public Object getSecond() {
		return second;
	}

	public void setSecond(Object new_) {
		second = new_;
		return;
	}

	public static void setSlots(Flags4[] slots) {
		Pair2.slots = slots;
	}

	public static Flags4[] getSlots() {
		return slots;
	}

}
