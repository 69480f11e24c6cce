package unnamed;

/**
 * The controller of the running program as its tool bars and transaction actions see it ({@link ToolBarDockable},
 * {@link TxActionListener}): the desktop controller, whose transaction action commits the settings.
 */
public class AppContext6 extends AppContext5 {

	public AppContext6(App app, AppContext settings) {
		super(app, settings);
	}

	/** The run-state switch (see {@link StateToken}). */
	public static StateToken[] aJ() {
		return StateToken.current();
	}

	/** The transaction action: saves the changed settings and shows them in the windows. */
	public void handleAction() {
		// The action only delegates to apply(), so what is saved and refreshed is decided there,
		// not here.
		apply();
	}
}
