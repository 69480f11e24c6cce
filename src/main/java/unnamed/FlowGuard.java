package unnamed;

/**
 * The flow token of the run-state switch ({@link StateToken}) under the name the row menus read it
 * ({@link ActionsProvider}): the program's name in a normal run, where the menus check each entry in turn; null in a
 * diagnostic run (tokens set), where they take the first entry unchecked.
 */
public final class FlowGuard {

	private FlowGuard() {
	}

	/** The token of a normal run, or null while a diagnostic run's tokens are set. */
	public static String token() {
		// The package name is never null, so a null token always means a diagnostic run.
		return StateToken.current() == null ? FlowGuard.class.getPackageName() : null;
	}
}
