package unnamed;

/** A named on/off state of a choice source (the selection menu reads them). */
public class StateFlag {

	private final String name;
	/**
	 * Only the flag changes after construction, and no synchronization guards it.
	 */
	private boolean set;

	public StateFlag(String name, boolean set) {
		this.name = name;
		this.set = set;
	}

	public String getName() { return name; }

	public boolean isSet() { return set; }

	public void setSet(boolean set) { this.set = set; }
}
