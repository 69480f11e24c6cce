/*
 * Holds a fixed list of small integer flags, copied when built and again when returned by toArray,
 * so callers cannot change it; contains scans the list linearly.
 */
package unnamed;

import java.util.Arrays;

// A set of capability flags (small numbers), e.g. the input and output kinds a plugin handles.
public final class Dimensions
{
    private final int[] flags;

    public Dimensions(final int... flags)
    {
        this.flags = flags.clone();
    }

    public boolean contains(final int flag)
    {
        for(int f : flags)
            if(f == flag)
                return true;
        return false;
    }

    public int size()
    {
        return flags.length;
    }

    public int[] toArray()
    {
        return flags.clone();
    }

    @Override
    public boolean equals(final Object o)
    {
        // Arrays.equals compares order and duplicates too, so sets built from (1, 2) and (2, 1)
        // are not equal.
        return o instanceof Dimensions other && Arrays.equals(flags, other.flags);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(flags);
    }

    @Override
    public String toString()
    {
        return Arrays.toString(flags);
    }
}
