package unnamed;

/** A selection rectangle on the screen (pixels), as dragged to select the items that lie in it. */
public class Bounds2 {

	private final double minX, minY, maxX, maxY;

	/** The rectangle between two opposite corners. */
	public Bounds2(double x0, double y0, double x1, double y1) {
		// The corners may come in any order, e.g. when dragging up and to the left. Sorting them
		// here lets contains test plain bounds.
		minX = Math.min(x0, x1);
		minY = Math.min(y0, y1);
		maxX = Math.max(x0, x1);
		maxY = Math.max(y0, y1);
	}

	public boolean contains(double x, double y) {
		return x >= minX && x <= maxX && y >= minY && y <= maxY;
	}
}
