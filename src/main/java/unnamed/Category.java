package unnamed;

/** The kinds of configuration checks; the check report and the results window group the failures by them. */
public enum Category {
	FILECHECK_HEADER("File header"),
	LINECHECK_STATE_MISSING("Missing code"),
	LINECHECK_STATION_NAME("Missing station name"),
	LINECHECK_STATE_DONE_WITHOUT_EQUIPMENT("Done without equipment"),
	LINECHECK_STATE_DONE_WITH_TWO_EQUIPMENT("Done with two pieces of equipment"),
	LINECHECK_STATE_DELETE_WITH_EQUIPMENT("Delete with equipment"),
	LINECHECK_COORDINATES("Missing coordinates"),
	EQUIPMENTCHECK_DUPLICATED("Duplicated equipment"),
	LOCATORCHECK_NOT_FOUND("Locator not found"),
	RF_ALREADY_EXISTS_IN_DE("Transmitter already in another document");

	/** Loop-control table shared by the checks; null unless set. */
	private static int[] probe;

	/**
	 * The heading text, fixed for each constant.
	 */
	private final String label;

	Category(String label) {
		this.label = label;
	}

	/** The heading of the category in the report and the results window. */
	public String getLabel() {
		return label;
	}

	public static int[] probe() {
		return probe;
	}

	/**
	 * Stores the array itself, not a copy, so every caller of probe() sees later changes to it;
	 * null clears it.
	 */
	public static void probe(int[] table) {
		probe = table;
	}
}
