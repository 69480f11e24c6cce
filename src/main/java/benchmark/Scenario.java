package benchmark;

/**
 * Scenarios the program can be run in, each switched on or off for the whole program; the model editor's tool bar
 * toggles the demolition scenario.
 */
public enum Scenario {
    DEMOLITION;

    /**
     * Volatile, so a switch made on one thread is seen by all others.
     */
    private volatile boolean active;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
