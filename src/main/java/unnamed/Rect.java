package unnamed;

/** A rectangle to pack into a bin: its place (x, y), its size, and what it stands for (an id or the tile itself). */
public class Rect {

	public final int x;
	public final int y;
	public final int width;
	public final int height;
	/** What the rectangle stands for; kept when the packer places it. */
	public final Object id;
	/** The same object as {@link #id}, for callers that pack tiles. */
	public final Object tile;

	/**
	 * tile is always the same object as id; both are set from the one argument.
	 */
	public Rect(int x, int y, int width, int height, Object id) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.id = id;
		this.tile = id;
	}

	@Override
	public String toString() {
		return "Rect[" + x + "," + y + " " + width + "x" + height + " " + id + "]";
	}
}
