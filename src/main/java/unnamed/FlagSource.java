package unnamed;

/** The holder of the shared state flags that AbstractEventSource reads; none are set. */
public final class FlagSource {

    private static Flags4[] flags;

    private FlagSource() {
    }

    /** The shared state flags; null while none are set. */
    public static Flags4[] getFlags() {
        return flags;
    }
}
