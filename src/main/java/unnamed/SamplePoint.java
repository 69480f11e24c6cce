/*
 * Builds a surface point from raw coordinates, a point or a click event, all passing through the
 * full constructor, which sets the inherited position and keeps a normal or tangent only when one
 * is given.
 */
package unnamed;

import geom.ClickEvent;
import geom.DoublePoint3;
import geom.DoubleVector3;

/** A sampled surface point with an optional normal and tangent, kept in a spatial graph. */
public class SamplePoint extends BasePoint {
	/**
	 * Null unless the full constructor got a normal; the other three constructors always leave
	 * both vectors null, so readers must check.
	 */
	private final DoubleVector3 normal;
	private final DoubleVector3 tangent;

	public SamplePoint(double x, double y, double z) {
		this(new DoublePoint3(x, y, z), null, null);
	}

	public SamplePoint(DoublePoint3 position) {
		this(position, null, null);
	}

	public SamplePoint(ClickEvent position) {
		this(new DoublePoint3(position.x(), position.y(), position.z()), null, null);
	}

	public SamplePoint(DoublePoint3 position, DoubleVector3 normal, DoubleVector3 tangent) {
		super();
		this.p = new DoublePoint3(position);
		this.normal = normal == null ? null : new DoubleVector3(normal);
		this.tangent = tangent == null ? null : new DoubleVector3(tangent);
	}

	public DoubleVector3 getNormal() {
		return normal;
	}

	public DoubleVector3 getTangent() {
		return tangent;
	}
}
