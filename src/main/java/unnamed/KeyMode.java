package unnamed;

/**
 * How the licence key dialog gets a key: typed in by the user, or asked of a licence server (the dialog shows that
 * server's fields).
 */
public enum KeyMode {
    ENTER_KEY,
    /**
     * The dialog shows the server's fields and asks that server.
     */
    QUERY_SERVER
}
