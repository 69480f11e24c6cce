package unnamed;

/**
 * Start-up skeleton of the desktop program: makes the application context, runs the start sequence of the
 * concrete launcher with it, and hands the outcome to {@link #onExit(ExitCode)}.
 */
public abstract class LauncherBase {

    /** Runs the start of the given launcher with the command-line arguments. */
    protected static void launch(LauncherBase launcher, String[] args) {
        // Null arguments become an empty array, so launchers never get null.
        String[] arguments = args == null ? new String[0] : args;
        ExitCode code;
        try {
            AppContext3 context = launcher.createContext(arguments);
            code = launcher.execute(context, arguments);
        } catch (RuntimeException | LinkageError e) {
            System.err.println("start failed: " + e);
            // The logger is checked because it may not be set up when the start fails early.
            if (Log.logger != null) {
                Log.logger.debug(Log.stackTraceOf(e));
            }
            code = ExitCode.FAILED;
        }
        // A start sequence that returns null counts as failed.
        if (code == null) {
            code = ExitCode.FAILED;
        }
        if (code != ExitCode.SUCCESS) {
            System.err.println("program ended: " + code);
        }
        launcher.onExit(code);
    }

    /** Makes the application context for these arguments. */
    protected abstract AppContext3 createContext(String[] args);

    /** The start sequence; its result decides how the process ends. */
    protected abstract ExitCode execute(App2 app, String[] args);

    /** Called once with the outcome of the start. */
    protected abstract void onExit(ExitCode code);
}
