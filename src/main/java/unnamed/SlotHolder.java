package unnamed;

// The shared slot table of the label animation; unset unless something sets it.
public final class SlotHolder
{
    /**
     * Null until setSlots. getSlots returns the very array that was set, not a copy.
     */
    private static int[] slots;

    private SlotHolder()
    {
    }

    public static int[] getSlots()
    {
        return slots;
    }

    public static void setSlots(final int[] value)
    {
        slots = value;
    }
}
