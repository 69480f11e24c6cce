package unnamed;

/**
 * The shared table of texts of the numeric helpers. It is empty until a caller sets it; it is never null.
 */
public final class StringTables {

	/**
	 * It is volatile so that a table set on one thread is seen by readers on other threads.
	 */
	private static volatile String[] table = new String[0];

	private StringTables() {
	}

	public static String[] getStringTable() {
		return table;
	}

	public static void setStringTable(String[] strings) {
		// Null becomes an empty array, and any other array is kept as given, not copied.
		table = strings == null ? new String[0] : strings;
	}
}
