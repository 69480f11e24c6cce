/*
 * A mutable integer point, read as doubles through Coord, whose z is always 0.
 */
package geom;

/** A point (or size) on an integer grid. */
public class IntPoint implements Coord {
	public int x;
	public int y;

	public IntPoint() {
	}

	public IntPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public IntPoint(IntPoint other) {
		this(other.x, other.y);
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash use both public fields, so a point changed while in a hash set is lost
		// there; (1, 2) hashes to 31 + 2 = 33.
		return o instanceof IntPoint p && p.x == x && p.y == y;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
