package unnamed;

import geom.FloatPoint3;
import geom.FloatVector2;

import java.util.Objects;

/**
 * Two corners of a page: for each the pixel position in the image (a vector) and the point of the plan it
 * stands for. A page keeps its raw corners and the corners of a crop being set up; an unset corner is null.
 */
public class CornerSet {

	/**
	 * Point1 and vector1 make up corner 1, point2 and vector2 corner 2. The setters keep the given
	 * object itself; only set copies.
	 */
	public FloatPoint3 point1;
	public FloatVector2 vector1;
	public FloatPoint3 point2;
	public FloatVector2 vector2;

	public CornerSet() {
	}

	public CornerSet(CornerSet other) {
		set(other);
	}

	/** Takes copies of the other set's corners. */
	public void set(CornerSet other) {
		// Deep copies, so later edits to either set leave the other alone. Null corners stay null.
		point1 = other.point1 == null ? null : new FloatPoint3(other.point1);
		vector1 = other.vector1 == null ? null : new FloatVector2(other.vector1);
		point2 = other.point2 == null ? null : new FloatPoint3(other.point2);
		vector2 = other.vector2 == null ? null : new FloatVector2(other.vector2);
	}

	/** Unsets both corners. */
	public void reset() {
		point1 = null;
		vector1 = null;
		point2 = null;
		vector2 = null;
	}

	public void setPoint1(FloatPoint3 point) {
		this.point1 = point;
	}

	public void setPoint2(FloatPoint3 point) {
		this.point2 = point;
	}

	public void setVector1(FloatVector2 vector) {
		this.vector1 = vector;
	}

	public void setVector2(FloatVector2 vector) {
		this.vector2 = vector;
	}

	@Override
	public boolean equals(Object o) {
		// Compares all four by value, nulls included, so two sets with the same corners unset are
		// equal.
		return o instanceof CornerSet c && Objects.equals(point1, c.point1) && Objects.equals(vector1, c.vector1)
				&& Objects.equals(point2, c.point2) && Objects.equals(vector2, c.vector2);
	}

	@Override
	public int hashCode() {
		return Objects.hash(point1, vector1, point2, vector2);
	}
}
