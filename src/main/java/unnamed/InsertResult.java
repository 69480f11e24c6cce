package unnamed;

// Outcome of adding an element to a container: added, refused, or left alone because it was already there.
public enum InsertResult
{
    SUCCESS,
    FAIL,
    /**
     * The element was already there, so nothing changed; this is not a failure.
     */
    SKIP
}
