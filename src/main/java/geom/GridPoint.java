package geom;

/** A cell of a grid by its three integer indices (also used as a triple of indices, e.g. a triangle's corners). */
public class GridPoint implements Cloneable {

	public int x;
	public int y;
	public int z;

	public GridPoint() {
	}

	public GridPoint(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void add(GridPoint other) {
		// Adds in place; int overflow wraps without notice, so MAX_VALUE + 1 gives MIN_VALUE.
		x += other.x;
		y += other.y;
		z += other.z;
	}

	@Override
	public Object clone() {
		// Builds a new point instead of calling super.clone, so no CloneNotSupportedException can
		// arise.
		return new GridPoint(x, y, z);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GridPoint p && p.x == x && p.y == y && p.z == z;
	}

	@Override
	public int hashCode() {
		// Matches equals; (1, 2, 3) hashes to (31 + 2) * 31 + 3 = 1026.
		return (x * 31 + y) * 31 + z;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
