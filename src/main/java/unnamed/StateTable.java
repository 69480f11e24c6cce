package unnamed;

/** Loop-control table of the file-conflict dialog; null unless set. */
public final class StateTable {

	/**
	 * Null until set. get returns the array as set, not a copy.
	 */
	private static int[] table;

	private StateTable() {
	}

	public static int[] get() {
		return table;
	}

	public static void set(int[] value) {
		table = value;
	}
}
