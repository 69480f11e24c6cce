package unnamed;

/**
 * Process-wide switches that the program toggles and reads while it runs. All start off; the shared flag table
 * starts absent (null), which the readers take as "no flags set".
 */
public final class RuntimeFlags {

    /**
     * Each switch is volatile, so a write on one thread is seen at once by every reader. Only
     * single reads and writes are safe this way; a read-then-set done by a caller is not atomic.
     */
    private static volatile boolean enabled;
    private static volatile boolean testing;
    private static volatile boolean state;
    private static volatile boolean flag;
    private static volatile Object flags;

    private RuntimeFlags() {
    }

    /** The shared flag table, typed as its reader expects it; null while none is set. */
    @SuppressWarnings("unchecked")
    public static <T> T getFlags() {
        // The cast is unchecked. A caller expecting the wrong type gets a ClassCastException where
        // it uses the result, not here.
        return (T) flags;
    }

    /** Sets the shared flag table (null: none). */
    public static void setFlags(Object value) {
        flags = value;
    }

    /** Whether the flag table is set. */
    public static boolean isSet() {
        return flags != null;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isTesting() {
        return testing;
    }

    public static void setTesting(boolean value) {
        testing = value;
    }

    public static boolean getState() {
        return state;
    }

    public static void setState(boolean value) {
        state = value;
    }

    public static boolean isFlag() {
        return flag;
    }

    public static void setFlag(boolean value) {
        flag = value;
    }
}
