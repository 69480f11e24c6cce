package unnamed;

public record IntTriple(int x, int y, int z)
{
    /** The sum of the three counts. */
    public int total()
    {
        return x + y + z;
    }
}
