package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * A statement of a connection, made on first use by its factory and then reused; {@link #all()} lists the
 * statements made, so that they can be closed.
 * @param <S> statement type
 */
public class StatementCache<S> {
    private final Supplier<S> factory;
    private final List<S> made = new ArrayList<>();
    private S current;

    public StatementCache(Supplier<S> factory) {
        this.factory = factory;
    }

    /** @return the statement, made now when there is none yet (null when the factory fails) */
    public synchronized S get() {
        // Made once, then every call returns the same statement. A null from the factory is not
        // recorded, and the next call tries again.
        if (current == null) {
            current = factory.get();
            if (current != null) {
                made.add(current);
            }
        }
        return current;
    }

    /** @return the statements made so far */
    public synchronized List<S> all() {
        // A copy, so callers can walk and close the list while other threads call get.
        return new ArrayList<>(made);
    }
}
