package unnamed;

/**
 * The session the program was started for (the session option of the command line), as exports name it.
 */
public final class SessionContext {
    private final SystemInfo system;

    private SessionContext(SystemInfo system) {
        this.system = system;
    }

    /** The session of the running program; none before the program's context exists. */
    public static SessionContext getInstance() {
        SystemInfo system = SystemInfo.getInstance();
        // Null, not an empty context, until SystemInfo exists.
        return system == null ? null : new SessionContext(system);
    }

    /** The session's id, or the program's command name when it runs without one. */
    public String getLabel() {
        String id = system.getSessionId();
        // An empty id counts as none, so the command name is shown.
        return id == null || id.isEmpty() ? system.getCommandName() : id;
    }
}
