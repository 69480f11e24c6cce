package unnamed;

/**
 * The columns of a station/equipment configuration file, in their order. A file's header must hold every required
 * column at its own position; the other columns may follow.
 */
public enum CheckEntry {
	/**
	 * Declaration order is the column order a header is checked against; the three required
	 * columns come first, at positions 0 to 2.
	 */
	NAME(true),
	CODE(true),
	STATE(true),
	SERIAL(false),
	MODEL(false),
	STATION_GROUP(false),
	EQUIPMENT_1(false),
	EQUIPMENT_2(false),
	X1(false), Y1(false),
	X2(false), Y2(false),
	X3(false), Y3(false),
	X4(false), Y4(false),
	TRANSMITTER(false),
	REFERENCE_DOCUMENT(false);

	private final boolean required;

	CheckEntry(boolean required) {
		this.required = required;
	}

	/** Whether every file must have the column, at its position. */
	public boolean isRequired() {
		return required;
	}
}
