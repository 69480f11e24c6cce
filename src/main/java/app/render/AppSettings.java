package app.render;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import render.DemoMode;
import app.benchmark.BufferUtil;
import app.benchmark.ClArray;
import app.benchmark.ClType;
import com.jogamp.opencl.CLMemory;
import java.nio.FloatBuffer;
import unnamed.AppContext4;
import unnamed.RenderFilter;
import unnamed.Scene;
import unnamed.SceneEntry;
import unnamed.Context2;
import unnamed.Log;
import unnamed.ParserSettings2;
import unnamed.SettingsKind;
import unnamed.SystemInfo;
import unnamed.TimedLogger;

/**
 * The demo-mode render settings of the session: the demo mode rendered, the options of each mode (held by
 * {@link SystemInfo}, the saved ones here), the image kind the demo renders from, and the lock and cancel state
 * the options dialog and the device panel read.
 */
public class AppSettings {

    /** When set, the options that only the renderer may change stay read-only in the options dialog. */
    public static boolean readOnly;

    private static AppSettings instance;

    /** The saved options of each demo mode; {@link #reload()} puts them back. */
    private final Map<DemoMode, Glyph> saved = new EnumMap<>(DemoMode.class);

    /** The render passes of the point views, in order; empty until passes are added. */
    private final List<RenderPass> passes = new ArrayList<>();
    /** The pass rendered now: until one is chosen, the pass that shows the points as they are. */
    private RenderPass activePass = new RenderPass(PassMode.AS_IS);

    private DemoMode mode = DemoMode.VIRTUAL;
    private SettingsKind kind = SettingsKind.ORIG;
    private boolean level;
    private boolean locked;
    private boolean cancelled;

    /**
     * Created lazily on first use; synchronized so that threads racing here share one instance.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public static AppSettings instance() {
        return getInstance();
    }

    // ---- publishing: the projects opened for it, the current one, and the run that compiles its items

    /** The projects opened for publishing, and the one published now. */
    private final List<ModeProvider> providers = new ArrayList<>();
    private ModeProvider current;
    /** The folder a publish run compiles the items into. */
    private Path outputDir = SystemInfo.getInstance().getWorkPath().resolve("publish");
    /**
     * Null until a run starts, and again after flush() or reset().
     */
    private CompletableFuture<Context2> run;

    /** Opens a project for publishing and makes it the current one. */
    public synchronized void setCurrent(ModeProvider provider) {
        // A provider already open is not added twice; null clears the current project without
        // adding anything.
        if (provider != null && !providers.contains(provider)) {
            providers.add(provider);
        }
        current = provider;
    }

    public synchronized ModeProvider getCurrent() {
        return current;
    }

    /** Closes the projects (saving the settings first with save); the current one stays current. */
    public synchronized void removeProviders(List<ModeProvider> closed, boolean save) {
        // Saving happens first, while the closing projects are still open; current is not cleared
        // even when it is among the closed.
        if (save) {
            save();
        }
        providers.removeAll(closed);
    }

    /** The items a publish run compiles: the files of the current project. */
    public synchronized List<Path> getItems() {
        // Always a new list, so callers may change it without touching the project's files.
        return current == null ? new ArrayList<>() : new ArrayList<>(current.getFiles());
    }

    public Path getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(Path outputDir) {
        this.outputDir = outputDir;
    }

    /** Whether the output folder holds what an earlier run compiled. */
    public boolean needsCleanup() {
        // Try-with-resources closes the directory stream; a missing folder throws IOException and
        // counts as nothing to clean up.
        try (var entries = Files.list(outputDir)) {
            return entries.findAny().isPresent();
        } catch (IOException e) {
            return false;
        }
    }

    /** Holds (or frees) the settings for a run: the options dialog cannot be cancelled meanwhile. */
    public void setBusy(boolean busy) {
        locked = busy;
    }

    /**
     * Compiles every item of the current project into the output folder, in the background: ABORT once the run is
     * cancelled, EXCEPTION when an item cannot be written.
     */
    public synchronized CompletableFuture<Context2> publishAll(Object listener) {
        // The items are taken before the background task starts, so changing the current project
        // later does not alter this run.
        final List<Path> items = getItems();
        // Cleared here so that an abort of an earlier run, or abort() of a render, does not stop
        // this one.
        cancelled = false;
        run = CompletableFuture.supplyAsync(() -> {
            try {
                Files.createDirectories(outputDir);
                Map<Path, Path> targets = new HashMap<>();
                for (Path item : items) {
                    // Checked before each item only: a copy under way finishes, and the files
                    // copied before the abort stay in the folder.
                    if (cancelled) {
                        return Context2.ABORT;
                    }
                    Path target = outputDir.resolve(item.getFileName());
                    // Two different items with one file name, say a/x.png and b/x.png, both map to
                    // publish/x.png; the second ends the run with EXCEPTION. The same item listed
                    // twice is copied again.
                    Path earlier = targets.putIfAbsent(target, item);
                    if (earlier != null && !earlier.equals(item)) {
                        Log.logger.error("publish: more than one item is named " + item.getFileName());
                        return Context2.EXCEPTION;
                    }
                    // Files left by an earlier run under the same name are overwritten.
                    Files.copy(item, target, StandardCopyOption.REPLACE_EXISTING);
                }
                return Context2.SUCCESS;
            } catch (IOException e) {
                Log.logger.error("publish: " + e);
                return Context2.EXCEPTION;
            }
        });
        return run;
    }

    /** Whether a publish run is going on. */
    public synchronized boolean isRunning() {
        return run != null && !run.isDone();
    }

    /** Whether a publish run was started and not yet flushed. */
    public synchronized boolean hasPending() {
        // Unlike isRunning(), this stays true for a finished run until flush() or reset().
        return run != null;
    }

    /** Cancels the publish run; with wait, returns once it has stopped. */
    public void abort(boolean wait, boolean interrupt, Object source) {
        CompletableFuture<Context2> pending;
        // The run is read under the lock, but the wait happens outside it, so synchronized methods
        // are not blocked while the run finishes.
        synchronized (this) {
            cancelled = true;
            pending = run;
        }
        if (pending != null) {
            if (interrupt) {
                // Interrupt wins over wait and returns at once. CompletableFuture.cancel does not
                // interrupt the task; the copying stops only when it next sees cancelled.
                pending.cancel(true);
            } else if (wait) {
                pending.join();
            }
        }
    }

    /** Forgets a finished run. */
    public synchronized void flush() {
        // A run still going is kept, so flush() never hides a live run from isRunning().
        if (run != null && run.isDone()) {
            run = null;
        }
    }

    /** Ready for a new run: nothing pending, nothing cancelled. */
    public synchronized void reset() {
        run = null;
        cancelled = false;
    }

    /** Drops the options changed since they were saved (each mode takes its saved options again). */
    public void clearDirty() {
        reload();
    }

    /** Saves the options of the mode rendered now as its defaults. */
    public void save() {
        // Only the mode rendered now is saved; the saved options of other modes stay as they were.
        saved.put(mode, new Glyph(SystemInfo.getInstance().getOptions(mode)));
    }

    /** Whether the options stored from the dialog's level are saved as the defaults. */
    public boolean getLevel() {
        return level;
    }

    /** The kind of image (original or a made size) the demo renders from. */
    public SettingsKind getKind() {
        return kind;
    }

    /** The kind's name with its height, as the options dialog shows it; null for no kind. */
    public static String describe(SettingsKind kind) {
        if (kind == null) {
            return null;
        }
        // A kind whose height is 480 reads as its name followed by " 480"; a height of zero or
        // less leaves just the name.
        return kind.getHeight() > 0 ? kind.name() + " " + kind.getHeight() : kind.name();
    }

    /** Whether a running render holds the settings (the dialog cannot be cancelled then). */
    public boolean isLocked() {
        return locked;
    }

    /** The demo mode rendered now. */
    public DemoMode getMode() {
        return mode;
    }

    /** Falls back to the patch mode (a flatten cancelled while it runs). */
    public void applyPatch() {
        mode = DemoMode.DEMO_PATCH;
    }

    public List<RenderPass> getPasses() {
        return passes;
    }

    /** The render pass of the id (its place among the passes), or null when there is none. */
    public RenderPass get(int id) {
        // Out-of-range ids, negative ones included, give null rather than an exception.
        return id >= 0 && id < passes.size() ? passes.get(id) : null;
    }

    public RenderPass getActivePass() {
        return activePass;
    }

    /** Starts a task of the title: its log, with times and progress. */
    public ParserSettings2 startTask(String title) {
        return new TimedLogger(false, title);
    }

    /** Whether the render was cancelled. */
    public boolean isCancelled() {
        return cancelled;
    }

    /** Cancels the render. */
    public void abort() {
        // This flag is shared with publishing, so it also stops a publish run at its next item.
        cancelled = true;
    }

    /** The options of the given list (null: every demo mode's options now) whose size range holds the level. */
    public List<Glyph> filter(Collection<Glyph> options, float level) {
        // With null, every mode's options are tested, DISABLED included.
        if (options == null) {
            options = new ArrayList<>();
            for (DemoMode each : DemoMode.values()) {
                options.add(SystemInfo.getInstance().getOptions(each));
            }
        }
        List<Glyph> result = new ArrayList<>();
        for (Glyph each : options) {
            // Both ends are inclusive: a range of 1 to 2 holds levels 1 and 2.
            if (each.getMinSize() <= level && level <= each.getMaxSize()) {
                result.add(each);
            }
        }
        return result;
    }

    /** The options become their mode's options now, and its saved ones too when asDefaults. */
    public void store(Glyph options, boolean asDefaults) {
        SystemInfo.getInstance().setOptions(new Glyph(options));
        if (asDefaults) {
            // Saved under the mode the options carry, which need not be the mode rendered now.
            saved.put(options.getMode(), new Glyph(options));
        }
    }

    // ---- the GPU buffers of an OpenCL render: one record for each rendered item in each view

    /** Floats of the point record of an item in a view (its matrices and placement). */
    private static final int POINT_FLOATS = 33;
    /** Floats of the colour and of the auxiliary record (RGBA). */
    private static final int COLOR_FLOATS = 4;

    private final List<RenderFilter> filters = new ArrayList<>();
    private final List<Scene> views = new ArrayList<>();
    private final List<SceneEntry> entries = new ArrayList<>();
    private ClArray<FloatBuffer> pointBuffer;
    private ClArray<FloatBuffer> colorBuffer;
    private ClArray<FloatBuffer> auxBuffer;
    private ClArray<FloatBuffer> depthBuffer;
    private ClArray<FloatBuffer> resultBuffer;
    private int resultCount;
    private int selectedIndex = -1;

    /** The point clouds a render draws when it takes them from the settings rather than the scene. */
    public List<RenderFilter> getFilters() {
        return filters;
    }

    /** The views rendered (one for each scene set up). */
    public List<Scene> getViews() {
        return views;
    }

    /** The objects of the scene rendered. */
    public List<SceneEntry> getEntries() {
        return entries;
    }

    /** The demo settings of the mode: its options now. */
    public Glyph getDemoSettings(DemoMode mode) {
        return SystemInfo.getInstance().getOptions(mode);
    }

    /** Whether the mode renders at all (a render without a mode renders as it is). */
    public boolean checkMode(DemoMode mode) {
        return mode != DemoMode.DISABLED;
    }

    /** The records the buffers hold: one for each item of the application in each view (at least one). */
    public int getBufferSize() {
        // For example, 5 items and 2 views give 10 records; no views count as one, and no items
        // still give 1.
        return Math.max(1, AppContext4.getInstance().getItemList().size() * Math.max(1, views.size()));
    }

    /** Makes the buffers where there are none yet; false when OpenCL cannot make them. */
    public boolean initBuffers() {
        // Buffers already made are kept whatever their size; use resizeBuffers when the items or
        // views change.
        return isPrepared() || resizeBuffers(getBufferSize());
    }

    /** Makes the buffers afresh for that many records; false (and no buffers) when OpenCL cannot make them. */
    public synchronized boolean resizeBuffers(int records) {
        // The old buffers are freed before new ones are made. On failure everything is released
        // again, so a partial set never remains and isPrepared() is false.
        releaseBuffers();
        BufferUtil cl = BufferUtil.getInstance();
        // A count of zero or less still makes one record.
        int n = Math.max(1, records);
        try {
            // Floats for each record: points 33, colour and aux 4 each, depth and result 1 each.
            // So 10 records give 330 point floats.
            pointBuffer = cl.createBuffer(n, ClType.CL_FLOAT, POINT_FLOATS, CLMemory.Mem.READ_WRITE);
            colorBuffer = cl.createBuffer(n, ClType.CL_FLOAT, COLOR_FLOATS, CLMemory.Mem.READ_WRITE);
            auxBuffer = cl.createBuffer(n, ClType.CL_FLOAT, COLOR_FLOATS, CLMemory.Mem.READ_WRITE);
            depthBuffer = cl.createBuffer(n, ClType.CL_FLOAT, 1, CLMemory.Mem.READ_WRITE);
            resultBuffer = cl.createBuffer(n, ClType.CL_FLOAT, 1, CLMemory.Mem.READ_WRITE);
            return true;
        } catch (RuntimeException e) {
            Log.logger.error("OpenCL buffers of " + n + " records are not made: " + e.getMessage());
            releaseBuffers();
            return false;
        }
    }

    private void releaseBuffers() {
        BufferUtil cl = BufferUtil.getInstance();
        pointBuffer = cl.release(pointBuffer);
        colorBuffer = cl.release(colorBuffer);
        auxBuffer = cl.release(auxBuffer);
        depthBuffer = cl.release(depthBuffer);
        resultBuffer = cl.release(resultBuffer);
    }

    /** Whether every buffer is there (a reset of the OpenCL context releases them). */
    public boolean isPrepared() {
        for (ClArray<?> buffer : new ClArray<?>[] { pointBuffer, colorBuffer, auxBuffer, depthBuffer, resultBuffer }) {
            if (buffer == null || buffer.isReleased()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the render up for the scene: it becomes the one view, the item of the index is the selected one, and
     * the buffers are made for it.
     * @param sceneEntries the objects of the scene (null: those set already)
     * @return false when the buffers cannot be made
     */
    public synchronized boolean setup(Scene scene, List<SceneEntry> sceneEntries, int index) {
        // The scene replaces every view, so the buffer size below counts one view.
        views.clear();
        views.add(scene);
        if (sceneEntries != null) {
            entries.clear();
            entries.addAll(sceneEntries);
        }
        selectedIndex = index;
        // The views are set first, because getBufferSize() reads them.
        if (!resizeBuffers(getBufferSize())) {
            resultCount = 0;
            return false;
        }
        // This counts the scene's objects, not the buffer records, which follow the application's
        // item list.
        resultCount = entries.size();
        return true;
    }

    /** The results the last set-up render writes (one for each object of its scene). */
    public int getResultCount() {
        return resultCount;
    }

    public ClArray<FloatBuffer> getPointBuffer() {
        return pointBuffer;
    }

    public ClArray<FloatBuffer> getColorBuffer() {
        return colorBuffer;
    }

    public ClArray<FloatBuffer> getAuxBuffer() {
        return auxBuffer;
    }

    public ClArray<FloatBuffer> getDepthBuffer() {
        return depthBuffer;
    }

    public ClArray<FloatBuffer> getResultBuffer() {
        return resultBuffer;
    }

    /** Every mode that has saved options takes them again. */
    public void reload() {
        // Modes with no saved options keep the options they have now.
        for (Glyph each : saved.values()) {
            SystemInfo.getInstance().setOptions(new Glyph(each));
        }
    }
}
