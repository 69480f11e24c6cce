package unnamed;

/** Whether a panel follows the selection by itself or waits for the user. */
public enum PanelMode {
	/**
	 * AUTOMATIC follows the selection; MANUAL waits for the user.
	 */
	AUTOMATIC, MANUAL
}
