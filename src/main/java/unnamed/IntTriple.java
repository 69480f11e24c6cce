package unnamed;

public record IntTriple(int x, int y, int z)
{
}
