package unnamed;

/**
 * The menus' run-state switch, apart from {@link Flags4}: it stands enabled from the start (as NodeGraph's guard is
 * set when its class loads), so building the campaign's info submenu leaves the switch the point shapes read as it is.
 */
public class MenuState {
	/**
	 * Volatile, so every thread reading it sees a change at once.
	 */
	private static volatile boolean state = true;

	public static boolean isEnabled() {
		return state;
	}
}
