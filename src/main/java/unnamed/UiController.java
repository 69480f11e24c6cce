package unnamed;

/** Starts the sharing of what the user works on: the share dialog of the application's selection. */
public final class UiController {
    private static final UiController instance = new UiController();

    private UiController() {
    }

    public static UiController getInstance() {
        return instance;
    }

    /** Opens the share dialog of the selection (logged and nothing shown without one). */
    public void trigger() {
        AppContext3 app = AppContext3.getInstance();
        // With no application context, a null selection is passed on instead of failing here.
        SharingActionProvider.showDialog(app != null ? app.getSelection() : null);
    }
}
