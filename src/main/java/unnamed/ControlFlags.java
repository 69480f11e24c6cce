package unnamed;

/**
 * Branch state shared by the generated code of some widgets and helpers: a flag array (unset, so that no
 * branch is forced), an activity switch and a toggle that the code flips.
 */
final class ControlFlags {
    /**
     * Never assigned in this class, so state() and get() return null here.
     */
    private static int[] state;
    private static boolean active;
    private static boolean toggle;

    private ControlFlags() {
    }

    /** @return the shared flag array, null while unset */
    static int[] state() {
        return state;
    }

    /** @see #state() */
    static int[] get() {
        return state;
    }

    /** @return whether the switch is on (off unless set) */
    static boolean isActive() {
        return active;
    }

    static boolean getToggle() {
        return toggle;
    }

    static void setToggle(boolean value) {
        toggle = value;
    }
}
