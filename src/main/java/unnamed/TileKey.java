package unnamed;

/** Identifies an image tile: its column, row and resolution level. */
public record TileKey(int x, int y, int level) {
}
