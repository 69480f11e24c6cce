package unnamed;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * The running program as its start sees it: it tells the user (with a dialog when there is a screen, in the log
 * otherwise), makes the workspace, and opens the main window. The application contexts are App2s.
 */
public class App2 {
    /** How the program runs: normally, or as a trial with a trial workspace. */
    public enum RunMode {
        NORMAL,
        TRIAL;

        public boolean isTrial() {
            return this == TRIAL;
        }
    }

    /** Log every step (the licence option of the command line). */
    public static boolean verbose;

    private static App2 instance;

    private final List<KeyMatcher> keyHandlers = new CopyOnWriteArrayList<>();
    private SceneView scene;
    private volatile LifecycleState lifecycle = LifecycleState.CREATED;

    /**
     * Every constructor call replaces the static instance, so getInstance answers the last App2
     * made. A subclass constructor runs this first, so making an AppContext3 also makes it App2's
     * instance.
     */
    public App2() {
        instance = this;
    }

    public static App2 getInstance() {
        return instance;
    }

    public static App2 ba() {
        return instance;
    }

    /** The run-state switch (see {@link StateToken}). */
    public static StateToken[] bB() {
        return StateToken.current();
    }

    /** Asks the running program; the fallback when there is none or the question fails. */
    public static <T> T a(Function<App2, T> question, T fallback) {
        // The instance is read once into a local, so the null check and the question see the same
        // instance even if another one is made meanwhile.
        App2 app = instance;
        if (app == null) {
            return fallback;
        }
        try {
            T answer = question.apply(app);
            // A null answer counts as no answer. Only RuntimeExceptions are caught and logged at
            // debug; errors still propagate.
            return answer != null ? answer : fallback;
        } catch (RuntimeException e) {
            Log.logger.debug(Log.stackTraceOf(e));
            return fallback;
        }
    }

    /** A trial licence (evaluation) runs in a trial workspace. */
    public static RunMode getMode() {
        return Feature2.EVAL.isEnabled() ? RunMode.TRIAL : RunMode.NORMAL;
    }

    public static void setLogLevel(Level level) {
        Log.level = level;
        // Sets both the program's own level and the log4j root level, so the two filters agree.
        Configurator.setRootLevel(level);
    }

    /** The work folder of this run. */
    public static Path getWorkDirectory() {
        SystemInfo system = SystemInfo.getInstance();
        // Before SystemInfo exists, the work folder is the process's working directory.
        return system != null ? system.getWorkPath() : Paths.get(System.getProperty("user.dir"));
    }

    /** Runs the hook when the program ends; the label names it in the log. */
    public static void registerHook(Consumer<Object> hook, MenuText label) {
        // With a null label, "shutdown" is both logged and passed to the hook.
        String name = label == null ? "shutdown" : String.valueOf(label);
        // The JVM runs shutdown hooks on their own threads, concurrently and in no set order, and
        // not at all when the process is halted.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            Log.logger.debug("running " + name);
            hook.accept(name);
        }, "hook"));
    }

    // ------------------------------------------------------------------ the start

    /** Gets ready for the start. */
    public boolean prepare() {
        return true;
    }

    /** The stage the application has reached; INITIALIZED once its main window is up. */
    public LifecycleState getLifecycle() {
        return lifecycle;
    }

    public void setDebugFlag(boolean debug) {
        Feature2.DebugMode.setEnabled(debug);
        Checks.setVerbose(debug);
    }

    /** Whether this installation may not be changed (its work folder is read-only). */
    public boolean isLocked() {
        Path dir = getWorkDirectory();
        // A missing work folder is not locked; only an existing folder that cannot be written is.
        return Files.isDirectory(dir) && !Files.isWritable(dir);
    }

    public boolean bl() {
        return !isLocked();
    }

    public boolean ap() {
        return isLocked();
    }

    /**
     * The workspace of the run: the project file the options name (the first option that is an existing file),
     * else the default one.
     */
    public Document createWorkspace(Map<String, String> options, AppContext context, Profile book) {
        if (options != null) {
            // The first value in the map's iteration order wins, so the choice is only as fixed as
            // that order. A relative path resolves against the working folder.
            for (String value : options.values()) {
                if (value != null && !value.isEmpty() && Files.isRegularFile(Paths.get(value))) {
                    return new Document(Paths.get(value).toAbsolutePath());
                }
            }
        }
        return new Document();
    }

    /**
     * Opens the main window of the program.
     * @return FAILED without a screen, else SUCCESS
     */
    public ExitCode runApp(AppContext context, Document workspace, Map<String, String> options) {
        if (GraphicsEnvironment.isHeadless()) {
            Log.logger.error("no screen: the main window cannot be opened");
            return ExitCode.FAILED;
        }
        // The window is built later on the event thread, so SUCCESS only means the work was
        // scheduled. The lifecycle turns INITIALIZED after the window is shown, and because the
        // field is volatile other threads see the change.
        SwingUtilities.invokeLater(() -> {
            App app = App.getInstance() != null ? App.getInstance() : new App();
            BaseWindow window = app.getController().getMainWindow();
            // The window is packed before it is shown so its layout has its sizes, and the scene
            // is joined before the window appears.
            window.pack();
            app.frame = window; // the application's main window
            app.setScene(window.getScene());
            joinScene(app, window.getScene());
            window.setVisible(true);
            lifecycle = LifecycleState.INITIALIZED;
            ((App2) app).lifecycle = LifecycleState.INITIALIZED;
            Application.setRunning(true);
        });
        return ExitCode.SUCCESS;
    }

    /**
     * The main window's 3D view as the context's view: its scene view and view manager while no model browser has set
     * its own, told of the node events and the session's selection, showing the current campaign's nodes over its point
     * cloud.
     */
    private static void joinScene(AppContext3 app, SceneView view) {
        Scene3DView scene = view.getViewer().getViewManager();
        // A scene view already set by the model browser is kept. The registration and the
        // listeners are added in either case.
        if (app.getSceneView() == null) {
            app.setDetailPane(view);
            app.setViewManager(scene);
        }
        app.register(view);
        app.addItemListener(scene);
        Session.getInstance().addListener(scene);
        view.setActive(true);
        Campaign campaign = Session.currentCampaign();
        // Without a current campaign the view is joined but shows no nodes.
        if (campaign != null) {
            view.setCampaign(campaign);
            view.showNodes(campaign.getModel().getLeaves(), campaign, true);
            view.setConverter(campaign.getConverter());
        }
    }

    // ------------------------------------------------------------------ telling the user

    private static int optionType(LogLevel level) {
        // A null level shows a plain message, and log() files it as info.
        return level == null ? JOptionPane.PLAIN_MESSAGE : level.getMessageType();
    }

    private static void log(LogLevel level, Message2 title, Message2 message) {
        String text = title + ": " + message;
        if (level == LogLevel.ERROR) {
            Log.logger.error(text);
        } else if (level == LogLevel.WARNING) {
            Log.logger.warn(text);
        } else {
            Log.logger.info(text);
        }
    }

    public void showMessage(Message2 title, Message2 message, LogLevel level, Icon icon) {
        log(level, title, message);
        if (!GraphicsEnvironment.isHeadless()) {
            // The dialog is modal, so the call waits until the user closes it. The message is
            // logged either way.
            JOptionPane.showMessageDialog(null, String.valueOf(message), String.valueOf(title), optionType(level), icon);
        }
    }

    /** Like {@link #showMessage}, for what went wrong. */
    public void showAlert(Message2 title, Message2 message, LogLevel level, Icon icon) {
        showMessage(title, message, level, icon);
    }

    /** Tells the user without waiting for an answer. */
    public void showNotice(Message2 title, Message2 message, LogLevel level, Icon icon) {
        log(level, title, message);
        if (!GraphicsEnvironment.isHeadless()) {
            // Returns at once; the dialog is shown later on the event thread.
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, String.valueOf(message),
                    String.valueOf(title), optionType(level), icon));
        }
    }

    /** Asks a yes/no question; no without a screen. */
    public boolean confirm(Message2 title, Message2 message, LogLevel level) {
        log(level, title, message);
        if (GraphicsEnvironment.isHeadless()) {
            // Without a screen the answer is no. AppContext3 overrides this and answers yes
            // instead.
            return false;
        }
        return JOptionPane.showConfirmDialog(null, String.valueOf(message), String.valueOf(title),
                JOptionPane.YES_NO_OPTION, optionType(level)) == JOptionPane.YES_OPTION;
    }

    // ------------------------------------------------------------------ views and keys

    private final List<Object> clients = new CopyOnWriteArrayList<>();

    /** Registers a part of the program to be told of the program's events. */
    public void register(Object client) {
        if (client != null && !clients.contains(client)) {
            clients.add(client);
        }
    }

    public void unregister(Object client) {
        clients.remove(client);
    }

    /** Shows the program's views again after their data changed. */
    public void refresh() {
        SceneView view = scene;
        if (view != null) {
            SwingUtilities.invokeLater(view::repaint);
        }
    }

    /** The 3D scene of the main window (set when the window's view is made). */
    public SceneView getScene() {
        return scene;
    }

    public void setScene(SceneView scene) {
        this.scene = scene;
    }

    /**
     * Gets ready for a modal file dialog: no component of the program keeps the keyboard focus, so that the keys typed
     * in the dialog do not reach the key handlers of the views.
     */
    public void prepareFileDialog() {
        java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
    }

    /** A key handler takes the keys while its component has the focus: the running application offers it the keys. */
    public void a(KeyMatcher handler) {
        if (handler != null && !keyHandlers.contains(handler)) {
            keyHandlers.add(handler);
            // App is told only when one exists at the time of the call.
            if (App.getInstance() != null)
                App.getInstance().registerKeyMatcher(handler);
        }
    }

    public void b(KeyMatcher handler) {
        // App is told to drop the handler even if it was never added here.
        keyHandlers.remove(handler);
        if (App.getInstance() != null)
            App.getInstance().unregisterKeyMatcher(handler);
    }
}
