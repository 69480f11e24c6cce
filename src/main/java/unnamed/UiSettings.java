package unnamed;

/**
 * The user interface's settings: whether the simplified interface (fewer title-bar buttons, see {@link ViewDockable})
 * is on. Kept in the program's settings under {@value #SIMPLIFIED}.
 */
public final class UiSettings {
	static final String SIMPLIFIED = "ui.simplified";
	private static final UiSettings INSTANCE = new UiSettings();

	private UiSettings() {
	}

	public static UiSettings getInstance() {
		return INSTANCE;
	}

	public boolean isSimplified() {
		AppContext3 context = AppContext3.getInstance();
		// Off when there is no context, no settings or no entry. Any text other than "true" (in
		// any case) also counts as off.
		Object value = context == null || context.getSettings() == null ? null : context.getSettings().get(SIMPLIFIED);
		return value != null && Boolean.parseBoolean(value.toString());
	}
}
