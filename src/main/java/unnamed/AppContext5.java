package unnamed;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;

/**
 * The controller of the running desktop program: it owns the main window ({@link BaseWindow}), the program's
 * settings and display mode, takes the commands that later copies of the program forward to it, and ends the
 * session. Its static helpers move points between the frames of campaigns and open the start's project.
 */
public class AppContext5 implements AppSession {
    /** Display modes of the options dialog: standard, advanced and expert. */
    public static final int MODE_STANDARD = 16;
    public static final int MODE_ADVANCED = 32;
    public static final int MODE_EXPERT = 48;

    /**
     * Null until a controller is constructed; unlike AppContext4, getInstance never creates one.
     */
    private static AppContext5 instance;

    private final App app;
    private final AppContext settings;
    private BaseWindow mainWindow;
    /** A window opened beside the main one; cleared when it closes (ClearFrameOnCloseListener). */
    Window childWindow;
    private int mode = MODE_STANDARD;
    private boolean sizeEnabled = true;
    private boolean sizeVisible = true;
    private boolean fullScreen;
    private ContentDockable activeDockable;
    private Project3 projector;
    private AppearanceFactory display;

    /** The program's original global settings: the first item of the settings combo boxes, what a reset reverts to. */
    private final ItemNode defaultComboItem = new ItemNode(null, Node4.LOCAL);
    /** The settings items of the context (the calibrations its combo boxes list); empty until items are added. */
    private final List<Item2> comboItems = new ArrayList<>();
    /** The settings items the base context brings as defaults; empty until items are added. */
    private final List<Item2> baseComboItems = new ArrayList<>();

    public AppContext5(App app, AppContext settings) {
        this.app = app;
        this.settings = settings;
        instance = this;
    }

    public static AppContext5 getInstance() {
        return instance;
    }

    // ------------------------------------------------------------------ the start

    /**
     * The project the start opens from its workspace: the workspace's project, taken into the context and the
     * user's project book. None when the workspace names no project.
     */
    public static Object resolve(Document workspace, AppContext context, Profile book) {
        if (workspace == null) {
            return null;
        }
        // With no project, nothing is set on the context or the book.
        Project project = workspace.open();
        if (project == null) {
            return null;
        }
        if (context != null && book != null) {
            // The book is set only when a context is also given, and before the projector.
            context.setProjectBundle(book);
        }
        // Only a Project3 becomes the context's projector; other projects are still returned.
        if (project instanceof Project3 p3 && context != null) {
            context.setProjector(p3);
        }
        return project;
    }

    // ------------------------------------------------------------------ frames of campaigns

    /** The campaign an object belongs to: the campaign itself, or the campaign of an item. */
    public static Campaign campaignOf(Object object) {
        if (object instanceof Campaign campaign) {
            return campaign;
        }
        if (object instanceof Item4 item) {
            return item.getCampaign();
        }
        return null;
    }

    /** Whether an object belongs to the campaign. */
    public static boolean belongsTo(Campaign campaign, Object object) {
        // Checking for null matters: otherwise a null campaign would "own" every object whose
        // campaign is null.
        return campaign != null && campaignOf(object) == campaign;
    }

    /** The transform from the frame of one campaign to that of another (none when either is missing). */
    public static Matrix4 matrixBetween(Campaign from, Campaign to) {
        if (from == null || to == null) {
            return null;
        }
        // The product is built in a new matrix, so the result is not written into the matrix that
        // to.getMatrix returned.
        Matrix4 result = new Matrix4(to.getMatrix(true));
        result.mul(from.getMatrix(false));
        return result;
    }

    /** A point of one campaign's frame in another's. */
    public static DoublePoint3 transformPoint(DoublePoint3 point, Campaign from, Campaign to) {
        // When either campaign is missing, a copy of the point comes back unmoved.
        DoublePoint3 result = new DoublePoint3(point.x, point.y, point.z);
        Matrix4 m = matrixBetween(from, to);
        if (m != null) {
            m.transform(result);
        }
        return result;
    }

    /** A direction of one campaign's frame in another's. */
    public static DoubleVector3 transformVector(DoubleVector3 vector, Campaign from, Campaign to) {
        DoubleVector3 result = new DoubleVector3(vector.x, vector.y, vector.z);
        Matrix4 m = matrixBetween(from, to);
        if (m != null) {
            m.transform(result);
        }
        return result;
    }

    /** @return the program's original global settings (the default item of the settings combo boxes) */
    public Item2 getDefaultComboItem() {
        return defaultComboItem;
    }

    /** @return the settings items of the context; with includeBaseCtxDefaults, then those of the base context's defaults */
    public List<Item2> getComboItems(boolean includeBaseCtxDefaults) {
        List<Item2> items = new ArrayList<>(comboItems);
        if (includeBaseCtxDefaults) {
            items.addAll(baseComboItems);
        }
        return items;
    }

    /** The point layers the tools and jobs fit to: the loaded point cloud of the campaign the session works on. */
    public static List<SettingsBase> defaults() {
        Campaign campaign = Session.getCampaign();
        // With no session campaign, or nothing loaded for its selection, the result is an empty
        // immutable list.
        SettingsBase layer = campaign == null ? null : campaign.getItem(campaign.getSelected());
        return layer == null ? List.of() : List.of(layer);
    }

    /** The state flags of the running program; none before it runs. */
    public static Flags4[] getFlags() {
        // Null before any controller exists, otherwise a new empty array; callers must handle
        // both.
        return instance == null ? null : new Flags4[0];
    }

    // ------------------------------------------------------------------ the program

    public App getApp() {
        return app;
    }

    /** The program's context in use: its settings, else the program's own. */
    public AppContext getCurrent() {
        return settings != null ? settings : AppContext.getInstance();
    }

    /** Picks the source of an import, kept in the context in use. */
    public FolderPicker getPicker() {
        return new FolderPicker(getCurrent());
    }

    public AppContext getAppContext() {
        return settings;
    }

    public AppContext getSettings() {
        return settings;
    }

    public SystemInfo getEnvironment() {
        return settings;
    }

    public AppContext3 getView() {
        return app;
    }

    /** The services of the running program (listeners, file dialogs, switches): its application context. */
    public AppContext3 getServices() {
        return app;
    }

    /** The 3D display of the main window (set when the window's view is made). */
    public AppearanceFactory getSession() {
        return display;
    }

    public void setSession(AppearanceFactory display) {
        this.display = display;
    }

    public Project3 getProjector() {
        // The projector set here comes first, then the one from the settings, else null.
        return projector != null ? projector : settings == null ? null : settings.getProjector();
    }

    public void setProjector(Project3 project) {
        this.projector = project;
    }

    /**
     * The program's default object of a type: its project, which is also the default campaign the session falls back
     * on when the campaign it showed is removed; null for a type the program keeps no default of.
     */
    public <T> T getDefault(Class<T> type) {
        Project3 project = getProjector();
        return type.isInstance(project) ? type.cast(project) : null;
    }

    /** The settings dialog of the program (its tabs: view, display, ...), made on first use. */
    public synchronized SettingsDialog2 getSettingsDialog() {
        // Made once under the lock; getFrame may also create the main window.
        if (settingsDialog == null) {
            settingsDialog = new SettingsDialog2(getFrame(), this);
        }
        return settingsDialog;
    }

    /** A dockable view (the 3D view, {@link ViewDockable}) was switched on or off. */
    public void setDockableActive(PathTool dockable, boolean active) {
        if (active) {
            // addIfAbsent keeps each view in the list once, however often it is switched on.
            activeViews.addIfAbsent(dockable);
        } else {
            activeViews.remove(dockable);
        }
    }

    /** The dockable 3D views that are switched on. */
    public List<PathTool> getActiveViews() {
        // This is a read-only view of the live list, not a copy, so later switches show through
        // it.
        return Collections.unmodifiableList(activeViews);
    }

    private SettingsDialog2 settingsDialog;
    private final java.util.concurrent.CopyOnWriteArrayList<PathTool> activeViews = new java.util.concurrent.CopyOnWriteArrayList<>();

    public ContentDockable getActiveDockable() {
        return activeDockable;
    }

    public void setActiveDockable(ContentDockable dockable) {
        this.activeDockable = dockable;
    }

    /** The main window, made on first use. */
    public synchronized BaseWindow getMainWindow() {
        if (mainWindow == null) {
            // Without settings, the window gets an empty title.
            mainWindow = new BaseWindow(this, settings == null ? "" : settings.getProductName());
        }
        return mainWindow;
    }

    public Window getChildWindow() {
        return childWindow;
    }

    public JFrame getFrame() {
        return getMainWindow();
    }

    /** The component of this view: the main window (LookAndFeelManager redraws it after a theme change). */
    public JFrame getComponent() {
        return getMainWindow();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    // ---- the transform tool options (TransformOptionsPanel), toggled through ConfigRegistry ----

    private final boolean[] toolOptions = new boolean[4];
    private final Hooks.Actions listeners = new Hooks.Actions();

    /** Whether the program runs restricted (its view says so), which leaves some tools out. */
    public boolean isRestricted() {
        return app != null && app.isRestricted();
    }

    /** Whether the program's view is there for the tools to work in. */
    public boolean isReady() {
        return app != null;
    }

    /** Whether the tools must wait: the program's view is not there. */
    public boolean isBusy() {
        return !isReady();
    }

    /** The listeners told when the context changes (each {@link #update}), e.g. to enable tool buttons. */
    public Hooks.Actions getListeners() {
        return listeners;
    }

    public boolean isFirstOptionSelected() {
        return toolOptions[0];
    }

    public boolean isSecondOptionSelected() {
        return toolOptions[1];
    }

    public boolean isThirdOptionSelected() {
        return toolOptions[2];
    }

    public boolean isFourthOptionSelected() {
        return toolOptions[3];
    }

    /** Sets one of the tool options (0 to 3) and has the panels show it. */
    public void setToolOption(int index, boolean selected) {
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException before any update happens.
        toolOptions[index] = selected;
        update();
    }

    public void setSecondOption(boolean selected) {
        setToolOption(1, selected);
    }

    /** Whether the second option can't be changed now: not in the restricted mode. */
    public boolean isSecondOptionDisabled() {
        return isRestricted();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        // Read once into a local, so the check and the call use the same window.
        BaseWindow window = mainWindow;
        if (window != null) {
            // "Full screen" here means maximized in both directions, not exclusive full-screen
            // mode.
            window.setExtendedState(fullScreen ? JFrame.MAXIMIZED_BOTH : JFrame.NORMAL);
        }
    }

    public void setSizeEnabled(boolean enabled) {
        this.sizeEnabled = enabled;
        if (mainWindow != null) {
            mainWindow.setResizable(enabled);
        }
    }

    public void setSizeVisible(boolean visible) {
        // Only stored; no window is changed here.
        this.sizeVisible = visible;
    }

    public boolean isSizeEnabled() {
        return sizeEnabled;
    }

    public boolean isSizeVisible() {
        return sizeVisible;
    }

    /** Applies the settings: saves them and shows them in the windows. */
    public void apply() {
        if (settings != null) {
            settings.save();
        }
        // The windows are redrawn even when there are no settings to save.
        refreshView();
    }

    /** Drops the changed settings: reads the saved ones again. */
    public void cancel() {
        if (settings != null) {
            settings.reload();
        }
        refreshView();
    }

    /** Applies the saved look-and-feel theme. */
    public void refreshTheme() {
        LookAndFeelManager.applyThemeByName(SystemInfo.getThemeName());
    }

    /** Lays the windows out again after a setting changed. */
    public void refreshActions() {
        update();
    }

    public void refreshView() {
        if (mainWindow != null) {
            // Applies the current look and feel again to every component of the main window.
            SwingUtilities.updateComponentTreeUI(mainWindow);
        }
    }

    /** Lays the main window out again and tells the listeners. */
    public void update() {
        // Listeners are told before the window is laid out again.
        listeners.fireChange();
        Window window = mainWindow;
        if (window != null) {
            window.revalidate();
            window.repaint();
        }
    }

    /** The main window was closed. */
    public void onWindowClosed() {
        mainWindow = null;
        // Clearing the field lets a later getMainWindow make a new window.
        Application.setStopping(true);
    }

    /**
     * Handles the command line a later copy of the program forwarded: its project is brought to the front.
     * @return true when handled
     */
    public boolean handleRemoteCall(Map<String, String> options) {
        if (options == null) {
            return false;
        }
        Log.logger.info("command forwarded by another copy: " + options.keySet());
        BaseWindow window = mainWindow;
        if (window != null) {
            // Swing windows should be handled on the event dispatch thread, so the work is queued
            // there.
            SwingUtilities.invokeLater(() -> {
                window.setVisible(true);
                window.toFront();
            });
        }
        // Reports the call handled even when no window is open.
        return true;
    }

    /** Ends the session: the settings are saved and the main window closed. */
    @Override
    public void shutdown() {
        // The stopping flag is set first, so whatever runs during onClose or dispose already sees
        // it.
        Application.setStopping(true);
        if (settings != null) {
            settings.onClose();
        }
        BaseWindow window = mainWindow;
        // The field is cleared before dispose, so code run during dispose finds no main window.
        mainWindow = null;
        if (window != null) {
            window.dispose();
        }
    }

	/** The application's windows context (its views are refreshed through it). */
	public AppContext3 getModel() {
		return app;
	}

	/** The main view of the application. */
	public AppContext3 getMainView() {
		return app;
	}
}
