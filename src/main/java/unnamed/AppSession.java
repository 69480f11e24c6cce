package unnamed;

/**
 * The session of the running program that the licence dialog ends when the licence is given up.
 */
public interface AppSession {
    /** Ends the session: saves what must be kept and closes the program's windows. */
    void shutdown();
}
