package app.render;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import render.DemoMode;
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
    private CompletableFuture<Context2> run;

    /** Opens a project for publishing and makes it the current one. */
    public synchronized void setCurrent(ModeProvider provider) {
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
        if (save) {
            save();
        }
        providers.removeAll(closed);
    }

    /** The items a publish run compiles: the files of the current project. */
    public synchronized List<Path> getItems() {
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
        final List<Path> items = getItems();
        cancelled = false;
        run = CompletableFuture.supplyAsync(() -> {
            try {
                Files.createDirectories(outputDir);
                for (Path item : items) {
                    if (cancelled) {
                        return Context2.ABORT;
                    }
                    Files.copy(item, outputDir.resolve(item.getFileName()), StandardCopyOption.REPLACE_EXISTING);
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
        return run != null;
    }

    /** Cancels the publish run; with wait, returns once it has stopped. */
    public void abort(boolean wait, boolean interrupt, Object source) {
        CompletableFuture<Context2> pending;
        synchronized (this) {
            cancelled = true;
            pending = run;
        }
        if (pending != null) {
            if (interrupt) {
                pending.cancel(true);
            } else if (wait) {
                pending.join();
            }
        }
    }

    /** Forgets a finished run. */
    public synchronized void flush() {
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
        cancelled = true;
    }

    /** The options of the given list (null: every demo mode's options now) whose size range holds the level. */
    public List<Glyph> filter(Collection<Glyph> options, float level) {
        if (options == null) {
            options = new ArrayList<>();
            for (DemoMode each : DemoMode.values()) {
                options.add(SystemInfo.getInstance().getOptions(each));
            }
        }
        List<Glyph> result = new ArrayList<>();
        for (Glyph each : options) {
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
            saved.put(options.getMode(), new Glyph(options));
        }
    }

    /** Every mode that has saved options takes them again. */
    public void reload() {
        for (Glyph each : saved.values()) {
            SystemInfo.getInstance().setOptions(new Glyph(each));
        }
    }
}
