package unnamed;

/** Hears when a command (a toolbar tool) is enabled, started or stopped. */
public interface CommandListener {

	/**
	 * Called for each change of a command's enabled or running state.
	 */
	void commandStateChanged(StateEvent event);
}
