package unnamed;

import org.apache.logging.log4j.Logger;

/** The program's log under the name some classes use: the same loggers and helpers as {@link Log}. */
public final class AppLog {
    /**
     * Each field is the same Logger object as the one in Log, so levels and output are shared.
     */
    public static final Logger logger = Log.logger;
    public static final Logger LOGGER = Log.LOGGER;
    public static final Logger LOG = Log.LOG;
    public static final Logger log = Log.log;
    public static final Logger volumetrics = Log.volumetrics;

    /**
     * Never instantiated; only static members.
     */
    private AppLog() {
    }

    /** @see Log#warn(String, Object...) */
    public static void warn(String message, Object... args) {
        // Pure delegation; the helpers behave exactly like Log's.
        Log.warn(message, args);
    }

    /** @see Log#stackTrace(Throwable) */
    public static String stackTrace(Throwable t) {
        return Log.stackTrace(t);
    }

    /** @see Log#stackTraceOf(Throwable) */
    public static String stackTraceOf(Throwable t) {
        return Log.stackTraceOf(t);
    }

    /** @see Log#describe(Throwable) */
    public static String describe(Throwable t) {
        return Log.describe(t);
    }

    /** @see Log#describe(Throwable, String) */
    public static String describe(Throwable t, String context) {
        return Log.describe(t, context);
    }
}
