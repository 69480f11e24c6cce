package unnamed;

/**
 * The stages a running application goes through, in order: made, then initialised once its main window is up.
 */
public enum LifecycleState {
    CREATED,
    INITIALIZED;

    /** Whether this stage is the given one or a later one. */
    public boolean hasReached(LifecycleState stage) {
        // Relies on declaration order, so new stages must be declared in the order they are
        // reached.
        return compareTo(stage) >= 0;
    }
}
