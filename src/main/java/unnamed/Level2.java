package unnamed;

/**
 * The severity of a message that an import or a task reports: its label names the group the message is kept under
 * in a {@link GroupedLog}, its value orders the severities (higher is more severe).
 */
public enum Level2 {
	DEBUG(10, "DEBUG"),
	INFO(20, "INFO"),
	/**
	 * The label can differ from the constant's name; the log groups messages by the label.
	 */
	WARN(30, "WARNING"),
	ERROR(40, "ERROR");

	private final int value;
	private final String label;

	Level2(int value, String label) {
		this.value = value;
		this.label = label;
	}

	public int getValue() {
		return value;
	}

	/** The severity as a number (the same as {@link #getValue()}). */
	public int getLevel() {
		return value;
	}

	public String label() {
		return label;
	}

	public String getLabel() {
		return label;
	}

	/** The severity whose value is the given one, or null. */
	public static Level2 fromValue(int value) {
		for (Level2 level : values()) {
			if (level.value == value) {
				return level;
			}
		}
		// Values other than 10, 20, 30 and 40 give null, not the nearest level.
		return null;
	}
}
