package app.render;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import render.DemoMode;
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
