package unnamed;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.File;
import java.nio.file.WatchEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The desktop application with its windows: the application context of a run that has a screen. It keeps the
 * views that can be recorded, the key matchers of its open dialogs, whether one of its windows has the focus,
 * and the watcher of the folders it synchronises; its controller is an {@link AppContext5}.
 */
public class App extends AppContext3 {
    /**
     * Copy-on-write lists let the views and key matchers be walked while others add or remove
     * entries. getSources hands out a snapshot.
     */
    private final List<CaptureSource> sources = new CopyOnWriteArrayList<>();
    private final List<KeyMatcher> keyMatchers = new CopyOnWriteArrayList<>();
    /**
     * Kept in a field so that shutdown removes this same instance; a new method reference would
     * not match it.
     */
    private final KeyEventDispatcher keyDispatcher = this::dispatchKey;
    private volatile boolean focused;
    private DirectoryWatcher directoryWatcher;
    private final AppContext5 controller;
    private NodePageFactory pageFactory;

    public App() {
        super();
        controller = new AppContext6(this, AppContext.getInstance());
        componentFactory = BlinkingMenuButton.getInstance();
        // Registered with the global focus manager, so shutdown must run or this application stays
        // registered.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDispatcher);
    }

    /** The running application; none when the run has no windows of its own. */
    public static App getInstance() {
        // Null when the current context is not an App.
        return AppContext3.getInstance() instanceof App app ? app : null;
    }

    public static App current() {
        return getInstance();
    }

    public static App getCurrent() {
        return getInstance();
    }

    /** Where the parts of the program register to be told of the application's events. */
    public static AppContext3 getBus() {
        return AppContext3.getInstance();
    }

    /** Makes the pages a diagram is opened with; none until one is set (the group menus then offer no such entry). */
    public NodePageFactory getPageFactory() {
        return pageFactory;
    }

    /**
     * Opens a diagram with the pages the factory makes: the diagram's page is registered with the application (as its
     * other views are) and the diagram is shown and selected as {@link #zoomTo} shows it, centred on the point if given.
     */
    public void openDiagramWith(Node7 diagram, NodePageFactory factory, geom.DoublePoint3 point) {
        if (diagram == null) {
            return;
        }
        // Without a factory or page the diagram is still shown, just with no page registered.
        final Object page = factory != null ? factory.createPage(diagram) : null;
        if (page != null) {
            register(page);
        }
        zoomTo(diagram, point, true, RenderSettings.DEFAULT);
    }

    public AppContext5 getController() {
        return controller;
    }

    /** The view of the application: its controller, whose component is the main window. */
    public AppContext5 getView() {
        return controller;
    }

    // ------------------------------------------------------------------ views that can be recorded

    public Collection<CaptureSource> getSources() {
        return new ArrayList<>(sources);
    }

    public void addSource(CaptureSource source) {
        // A source already held is not added twice.
        if (source != null && !sources.contains(source)) {
            sources.add(source);
        }
    }

    public void removeSource(CaptureSource source) {
        sources.remove(source);
    }

    // ------------------------------------------------------------------ colour and scale of the views (ColorScalePanel)

    /**
     * The colour profile (zoom, brightness, enabled) and scale profile (radius, blur, spread, ratio) of the views, kept in
     * the program's preferences.
     */
    public int getZoom() {
        // Defaults apply while nothing is stored: the small sizes, brightness 1, enabled, ratio 1.
        return getPreferences().getInt("view.zoom", ColorSize.SMALL.getIndex());
    }

    public float getBrightness() {
        return getPreferences().getFloat("view.brightness", 1f);
    }

    public boolean isEnabledFlag() {
        return getPreferences().getBoolean("view.enabled", true);
    }

    public int getRadius() {
        return getPreferences().getInt("view.radius", ScaleSize.SMALL.getFirst());
    }

    public int getBlur() {
        return getPreferences().getInt("view.blur", ScaleSize.SMALL.getSecond());
    }

    public double getSpread() {
        return getPreferences().getDouble("view.spread", ScaleSize.SMALL.getThird());
    }

    public double getSpreadRatio() {
        return getPreferences().getDouble("view.ratio", 1.0);
    }

    /** The preferences the values above are kept in. */
    public Settings3 getPrefs() {
        return getPreferences();
    }

    // each apply takes the value and, when asked, redraws the views with it

    public void applyZoom(int zoom, boolean redraw) {
        getPreferences().put("view.zoom", zoom);
        afterViewChange(redraw);
    }

    public void applyBrightness(float brightness, boolean redraw) {
        getPreferences().put("view.brightness", brightness);
        afterViewChange(redraw);
    }

    public void applyEnabled(int enabled, boolean redraw) {
        // Any nonzero value is stored as enabled.
        getPreferences().put("view.enabled", enabled != 0);
        afterViewChange(redraw);
    }

    public void applyRadius(int radius, boolean redraw) {
        getPreferences().put("view.radius", radius);
        afterViewChange(redraw);
    }

    public void applyBlur(int blur, boolean redraw) {
        getPreferences().put("view.blur", blur);
        afterViewChange(redraw);
    }

    public void applySpread(int spread, boolean redraw) {
        getPreferences().put("view.spread", spread);
        afterViewChange(redraw);
    }

    public void applyZoomRatio(double ratio, boolean redraw) {
        getPreferences().put("view.ratio", ratio);
        afterViewChange(redraw);
    }

    /** Drops what the views have drawn, so that each draws again (after the preview sizes changed). */
    public void clearCache() {
        for (CaptureSource view : getCaptureSources(null)) {
            view.setNeedsRefresh(true);
        }
    }

    private void afterViewChange(boolean redraw) {
        // Without redraw the value is only stored.
        if (redraw) {
            refresh();
        }
    }

    // ------------------------------------------------------------------ focus and keys

    public void onFocusGained() {
        focused = true;
    }

    public void onFocusLost() {
        focused = false;
    }

    /** Whether one of the application's windows has the focus. */
    public boolean isFocused() {
        return focused;
    }

    /** Lets an open dialog take the keys it matches (such as its close key) before the main window does. */
    public void registerKeyMatcher(KeyMatcher matcher) {
        if (matcher != null && !keyMatchers.contains(matcher)) {
            // Added at the front, so the most recently opened dialog sees keys first.
            keyMatchers.add(0, matcher);
        }
    }

    public void unregisterKeyMatcher(KeyMatcher matcher) {
        keyMatchers.remove(matcher);
    }

    private boolean dispatchKey(KeyEvent e) {
        for (KeyMatcher matcher : keyMatchers) {
            if (matcher.matches(e)) {
                // The first matcher that takes the key stops the loop. The method always returns
                // false, so the event still goes on to normal dispatch.
                break;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ synchronised folders

    /** The watcher of the synchronised folders when one runs; null before the first synchronisation. */
    public synchronized DirectoryWatcher getSyncSource() {
        return directoryWatcher;
    }

    /** The watcher of the folders the application keeps in step with, made on first use. */
    public synchronized DirectoryWatcher getDirectoryWatcher() {
        // Made lazily under this lock. When the watcher cannot be made, the error is logged, null
        // is returned and the next call tries again.
        if (directoryWatcher == null) {
            try {
                directoryWatcher = new DirectoryWatcher(this) {
                    @Override
                    protected String threadName() {
                        return "folder-sync";
                    }

                    @Override
                    protected InsertResult onChange(File file, WatchEvent.Kind<Path> kind) {
                        Log.logger.debug("synchronised folder changed: " + kind.name() + " " + file);
                        // A change is only logged.
                        return InsertResult.SUCCESS;
                    }
                };
            } catch (IOException e) {
                Log.logger.error("cannot watch folders: " + e.getMessage());
            }
        }
        return directoryWatcher;
    }

    private Path projectPath;
    private FileTreeLoader treeLoader;
    private FileDropTreeView fileTable;

    /** The folder whose files the scan-settings dialog lists; a loaded file tree is loaded again from it. */
    public void setProjectPath(Path path) {
        projectPath = path;
        // Only a tree already loaded (with a root) is reloaded now; otherwise getTableModel loads
        // it on demand.
        if (treeLoader != null && treeLoader.getRootPath() != null) {
            treeLoader.load(path);
        }
    }

    /** A new file tree of this application; it is loaded from the project path when its table model is asked for. */
    public FileTreeLoader createTreeLoader() {
        treeLoader = new FileTreeLoader(this);
        // A new tree drops the old table, so getFileTable builds one for this tree.
        fileTable = null;
        return treeLoader;
    }

    /** The files of the project path (loaded now if the tree has not been), with the scan table's columns. */
    public FilteredTreeTableModel getTableModel() {
        if (treeLoader == null) {
            createTreeLoader();
        }
        if (treeLoader.getRootPath() == null) {
            treeLoader.load(projectPath);
        }
        String columns = getPreferences().getString("scan.table.columns", "");
        // Column names are newline-separated. The empty check matters because splitting "" gives
        // one empty name rather than none.
        return new FilteredTreeTableModel(treeLoader.getTree(), columns.isEmpty() ? new String[0] : columns.split("\\n"));
    }

    /** The table of the file tree, made once per tree. */
    public FileDropTreeView getFileTable() {
        if (fileTable == null) {
            fileTable = new FileDropTreeView(treeLoader != null ? treeLoader : createTreeLoader(), getTableModel());
        }
        return fileTable;
    }

    private ProjectData projectData;

    /** The project's data tree of sections, made on first use. */
    public synchronized ProjectData getProjectData() {
        if (projectData == null) {
            // Made once under this lock.
            projectData = new ProjectData(new Section(Context3.find(this, true)));
        }
        return projectData;
    }

    /** The services of the running program: as the controller's getServices(), this application. */
    public App getServices() {
        return this;
    }

    /** Where the project's sections are kept: its data tree. */
    public ProjectData getRepository() {
        return getProjectData();
    }

    /** A path as the path chooser shows it: relative to the project path when under it. */
    public String toPathText(Path path) {
        if (path == null) {
            return null;
        }
        // startsWith compares whole path elements: with project /p, the path /p/a/b shows as a/b
        // and /pa/b stays absolute.
        return projectPath != null && path.startsWith(projectPath) ? projectPath.relativize(path).toString() : path.toString();
    }

    /** The settings key the picked section of this project is kept under. */
    public String getSelectionKey() {
        // Without a project path the key ends in the bare prefix.
        return "section.selected." + (projectPath == null ? "" : projectPath.toString());
    }

    @Override
    public void shutdown() {
        // The key dispatcher is removed first so that no key reaches a half-closed application,
        // then the controller and the context shut down.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
        controller.shutdown();
        super.shutdown();
    }
}
