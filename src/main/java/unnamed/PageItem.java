package unnamed;

/** An entry of an actor's node list (a category of linked items). */
public interface PageItem {

    /** The run-state flag of the entry tables; none is set. */
    static String flag() {
        // This is always null, so callers must handle a missing flag.
        return null;
    }
}
