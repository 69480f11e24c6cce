package unnamed;

import annotations.NotNull;

// An entry of the CAD model writers' stack: the document (assembly or part) that the nodes read below it go into,
// with the number of nodes added to it so far.
public class StylePair
{
    @NotNull
    private final Document3 key;
    /**
     * Starts at zero, and only increment changes it.
     */
    private int count;

    public StylePair(@NotNull final Document3 key)
    {
        this.key = key;
    }

    @NotNull
    public Document3 getKey()
    {
        return key;
    }

    public int getValue()
    {
        return count;
    }

    // counts one more node added to the document and returns the new count
    public int increment()
    {
        // Pre-increment, so the first call returns 1.
        return ++count;
    }
}
