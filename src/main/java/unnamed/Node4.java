package unnamed;

/** The fixed roots under which items (labels, calibrations, format filters) are kept. */
public enum Node4 {
	/** Items of this computer. */
	LOCAL("Local"),
	/** Items the user defined. */
	USER_DEFINED("User defined");

	private final String label;

	Node4(String label) {
		this.label = label;
	}

	/** The name shown for the root. */
	public String getLabel() {
		return label;
	}
}
