package unnamed;

/** Process-wide switches that the message, status and progress panels read (and the message panel toggles); all start off. */
public final class BuildFlags {

    /**
     * volatile, so a value written on one thread is seen by readers on other threads without
     * locking.
     */
    private static volatile boolean flag;
    private static volatile boolean enabled;
    private static volatile boolean active;
    private static volatile boolean primaryEnabled;
    private static volatile boolean secondaryEnabled;

    private BuildFlags() {
    }

    public static boolean isFlagSet() {
        return flag;
    }

    public static boolean isFlagUnset() {
        return !flag;
    }

    public static void setFlag(boolean value) {
        flag = value;
    }

    /**
     * Only flag has a setter. The other four fields are private with no writer in this class, so
     * they keep their starting false.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean isPrimaryEnabled() {
        return primaryEnabled;
    }

    public static boolean isSecondaryEnabled() {
        return secondaryEnabled;
    }
}
