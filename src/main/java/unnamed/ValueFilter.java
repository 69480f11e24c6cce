package unnamed;

/** Accepts or rejects a property value given as text ({@link Property#matches}). */
public interface ValueFilter {

    /** @return whether the value passes the filter */
    boolean accepts(String value);
}
