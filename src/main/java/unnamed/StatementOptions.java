package unnamed;

/** Key under which {@link ConnectionManager} keeps a kind of statement of a connection. */
public interface StatementOptions {
}
