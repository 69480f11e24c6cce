/*
 * Keeps one process-wide string and a volatile flag in static fields. The static initializer turns
 * a null value into the empty string, so isActive stays false until a non-empty value is set.
 */
package unnamed;

public class GlobalState {
    private static String value;

    static {
        if (getValue() == null) {
            setValue("");
        }
    }

    public static void setValue(String value) {
        GlobalState.value = value;
    }

    public static String getValue() {
        return value;
    }

    private static volatile boolean flagged;

    /** Whether a value is set. */
    public static boolean isActive() {
        return value != null && !value.isEmpty();
    }

    public static boolean isFlagged() {
        return flagged;
    }

    public static void setFlagged(boolean flag) {
        flagged = flag;
    }
}
