package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Program-wide run modes, read from Java system properties ({@code -Dflags.<name>=true}) when the class loads
 * and again on {@link #update()}: debug, verbose or quiet logging, developer, demo, portable, restricted and
 * advanced modes, and timing of slow operations ({@link #enabled}).
 */
public final class FeatureFlags {
    /**
     * Every switch is read as the property flags.<name>, for example -Dflags.debug=true.
     */
    private static final String PREFIX = "flags.";

    /** Time slow operations and log those that take too long. */
    public static boolean enabled;

    private static boolean debug;
    private static boolean verbose;
    private static boolean quiet;
    private static boolean devMode;
    private static boolean demoMode;
    private static boolean portableMode;
    private static boolean restricted;
    private static boolean advancedMode;
    private static boolean bundledTool;
    private static boolean active;
    private static volatile boolean trace;
    private static final AtomicInteger errors = new AtomicInteger();

    static {
        // Runs when the class loads, so the flags take the properties as set before first use.
        update();
    }

    private FeatureFlags() {
    }

    private static boolean flag(String name) {
        // Boolean.getBoolean is true only for the text "true" in any case; a missing or other
        // value gives false.
        return Boolean.getBoolean(PREFIX + name);
    }

    /** Reads the flags again from the system properties. */
    public static void update() {
        // The public field enabled is overwritten here, even when it was set directly.
        enabled = flag("timing");
        debug = flag("debug");
        verbose = flag("verbose");
        quiet = flag("quiet");
        devMode = flag("dev");
        demoMode = flag("demo");
        portableMode = flag("portable");
        restricted = flag("restricted");
        advancedMode = flag("advanced");
        // This one is inverted: the bundled tool is used unless flags.systemTool=true is set.
        bundledTool = !Boolean.getBoolean(PREFIX + "systemTool");
        active = flag("hosted");
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isVerbose() {
        // Debug implies verbose.
        return verbose || debug;
    }

    public static boolean isQuiet() {
        // Quiet gives way to a verbose flag, but not to debug alone.
        return quiet && !verbose;
    }

    /** Developer mode: plug-ins and tools are taken from the build folders. */
    public static boolean isDevMode() {
        return devMode;
    }

    /** Demo mode: exports name the machine instead of the user. */
    public static boolean isDemoMode() {
        return demoMode;
    }

    /** The text demo exports add to the machine name. */
    public static String getDemoSuffix() {
        return demoMode ? " (demo)" : "";
    }

    /** Portable mode: the program keeps its data beside its installation. */
    public static boolean isPortableMode() {
        return portableMode;
    }

    /** Restricted mode: scanning and opening output folders are switched off. */
    public static boolean isRestricted() {
        return restricted;
    }

    public static boolean isAdvancedMode() {
        return advancedMode;
    }

    /** Whether the stitching tool shipped with the program is used rather than one on the system path. */
    public static boolean useBundledTool() {
        return bundledTool;
    }

    /** Hosted mode: projects without an owner are served from the hosted address. */
    public static boolean isActive() {
        return active;
    }

    /** Switches on tracing (logs each step) for the rest of the run. */
    public static void enableTrace() {
        trace = true;
        // Tracing also turns verbose on; a later update() resets verbose from the properties but
        // leaves trace on.
        verbose = true;
    }

    public static boolean isTrace() {
        return trace;
    }

    /** Counts an error met while processing data that could go on. */
    public static void reportError() {
        // Atomic, so errors counted on several threads are all kept; the count is never reset.
        int count = errors.incrementAndGet();
        // Log.logger is checked before use, so counting works before a logger exists.
        if (isVerbose() && Log.logger != null) {
            Log.logger.debug("data errors so far: " + count);
        }
    }

    public static int getErrorCount() {
        return errors.get();
    }
}
