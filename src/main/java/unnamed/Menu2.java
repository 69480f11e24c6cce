package unnamed;

/** The program's status line: the latest status of the work running in the background. */
final class Menu2 {
	/** How long a status stays shown, in seconds. */
	private static final int SHOWN_SECONDS = 5;

	private Menu2() {
	}

	/** Shows the status in the running program's context. */
	static void setStatus(String text) {
		// Without a running context, no status is shown.
		AppContext3 context = AppContext3.current();
		if (context != null) {
			// The text goes in as the argument of a "{0}" pattern, so it is shown as it is rather
			// than read as a message key.
			context.showStatus(new Message2("{0}", text), SHOWN_SECONDS, null, null, null);
		}
	}
}
