package unnamed;

/** Kinds of statements of a {@link ConnectionManager} connection: plain statements and the prepared update. */
public enum ExecutorType implements StatementOptions {
    SIMPLE,
    UPDATE_DE
}
