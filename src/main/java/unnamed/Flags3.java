package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A cell of a point grid: the indices of the points that fall into it. The class also holds one shared run-state
 * switch, off from the start: isSet/isFlagSet answer it, isClear/isChecked answer its opposite, set/setFlag set it.
 */
public class Flags3 {
    /**
     * One switch for the whole class, not one per cell. isSet and isFlagSet return it, and isClear
     * and isChecked return its negation.
     */
    private static volatile boolean state;

    private final List<Integer> indices = new ArrayList<>();

    public List<Integer> getIndices() {
        return indices;
    }

    public static boolean isSet() {
        return state;
    }

    public static boolean isFlagSet() {
        return state;
    }

    public static boolean isClear() {
        return !state;
    }

    public static boolean isChecked() {
        return !state;
    }

    public static void set(boolean value) {
        state = value;
    }

    public static void setFlag(boolean value) {
        state = value;
    }
}
