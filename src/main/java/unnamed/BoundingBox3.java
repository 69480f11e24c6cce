package unnamed;

import java.util.List;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import geom.Point2;

/**
 * An axis-aligned 2D bounding box (x, y). It starts empty; points added with a third coordinate are
 * bounded by their x and y.
 */
public class BoundingBox3 {
	/**
	 * Starts inverted (min at +infinity, max at -infinity), so the box holds no point and is not
	 * valid until the first include sets min and max to that point.
	 */
	private double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
	private double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;

	public BoundingBox3() {
	}

	public BoundingBox3(BoundingBox3 other) {
		minX = other.minX;
		minY = other.minY;
		maxX = other.maxX;
		maxY = other.maxY;
	}

	/**
	 * A null box counts as not valid.
	 */
	public static boolean isValid(BoundingBox3 box) {
		return box != null && box.isValid();
	}

	/**
	 * A null box counts as empty, the reverse of the static isValid.
	 */
	public static boolean isEmpty(BoundingBox3 box) {
		return box == null || !box.isValid();
	}

	public boolean isValid() {
		return minX <= maxX && minY <= maxY;
	}

	public void include(double x, double y) {
		minX = Math.min(minX, x);
		minY = Math.min(minY, y);
		maxX = Math.max(maxX, x);
		maxY = Math.max(maxY, y);
	}

	public void include(int x, int y) {
		include((double) x, (double) y);
	}

	public void extend(double x, double y) {
		include(x, y);
	}

	public void addXY(double x, double y) {
		include(x, y);
	}

	public void add(Tuple3d p) {
		include(p.x, p.y);
	}

	public void add(Tuple3f p) {
		include(p.x, p.y);
	}

	/** Adds points given as vecmath tuples. */
	public void addPoints(List<?> points) {
		for (Object o : points) {
			if (o instanceof Tuple3d t)
				include(t.x, t.y);
			else if (o instanceof Tuple3f t)
				include(t.x, t.y);
		}
	}

	/** Grows the box to hold the 2D points. */
	public void include(List<? extends Tuple2d> points) {
		for (Tuple2d p : points)
			include(p.x, p.y);
	}

	/** Grows the box by margin on every side. */
	public void expand(double margin) {
		// An empty box stays empty. A negative margin shrinks the box and can make it not valid,
		// e.g. width 1 with margin -1 leaves min 1 above max.
		if (!isValid())
			return;
		minX -= margin;
		minY -= margin;
		maxX += margin;
		maxY += margin;
	}

	public void grow(double margin) {
		expand(margin);
	}

	public boolean contains(double x, double y) {
		// Edges count as inside. On an empty box this is always false, because no x is both at
		// least +infinity and at most -infinity.
		return x >= minX && x <= maxX && y >= minY && y <= maxY;
	}

	public Point2 min() {
		return new Point2(minX, minY);
	}

	public Point2 max() {
		return new Point2(maxX, maxY);
	}

	public Point2 getMin() {
		return min();
	}

	public Point2 getMax() {
		return max();
	}

	public double getMinX() {
		return minX;
	}

	public double getMinY() {
		return minY;
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMaxY() {
		return maxY;
	}

	public double width() {
		// An empty box has width 0 rather than -infinity.
		return isValid() ? maxX - minX : 0;
	}

	public double height() {
		return isValid() ? maxY - minY : 0;
	}

	public float getWidth() {
		return (float) width();
	}

	public float getHeight() {
		return (float) height();
	}

	/** The overlap of the two boxes: empty (not valid) when they do not meet. */
	public static BoundingBox3 clip(BoundingBox3 a, BoundingBox3 b) {
		BoundingBox3 overlap = new BoundingBox3();
		// The overlap takes the larger of the mins and the smaller of the maxes. For x spans [0,
		// 2] and [3, 5] this gives min 3 above max 2, which is not valid. An empty input also
		// gives an empty overlap.
		overlap.minX = Math.max(a.minX, b.minX);
		overlap.minY = Math.max(a.minY, b.minY);
		overlap.maxX = Math.min(a.maxX, b.maxX);
		overlap.maxY = Math.min(a.maxY, b.maxY);
		return overlap;
	}

	/** The area of the overlap of the two boxes, 0 when they do not meet. */
	public static double intersectionArea(BoundingBox3 a, BoundingBox3 b) {
		BoundingBox3 overlap = clip(a, b);
		// Boxes that only touch give a valid overlap of area 0.
		return overlap.isValid() ? overlap.width() * overlap.height() : 0;
	}

	/** The larger of width and height. */
	public double getSpan() {
		return Math.max(width(), height());
	}

	@Override
	public String toString() {
		return "[" + minX + ", " + minY + "] - [" + maxX + ", " + maxY + "]";
	}
}
