package unnamed;

// The shared flag table of the file actions; unset unless something sets it.
public final class FlagRegistry
{
    private static Flags4[] flags;

    private FlagRegistry()
    {
    }

    public static Flags4[] getFlags()
    {
        return flags;
    }

    public static void setFlags(final Flags4[] value)
    {
        // The array itself is stored, not a copy, so later changes to it show through getFlags.
        flags = value;
    }
}
