package unnamed;

import geom.DoublePoint3;

/** A point record copied out of a point cloud, the element type of collected point lists. */
public class Segment extends BasePoint {
	public Segment(PointState source) {
		super(source);
	}

	public Segment(DoublePoint3 position) {
		// p is set after the base constructor and replaces whatever that constructor left in it.
		super();
		this.p = new DoublePoint3(position);
	}
}
