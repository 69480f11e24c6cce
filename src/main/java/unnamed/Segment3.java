package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix42;

/**
 * A straight pipe segment: a tube of a diameter and wall thickness between two end points (0 and 1), in the
 * item's own frame. {@link PipeBend} joins the ends of such segments with elbows and trims them to the bends;
 * {@link PrismShape} makes one along a layer's axis.
 */
public class Segment3 extends Node7 {

	/**
	 * Until set, the segment runs one unit along z from the origin of its own frame.
	 */
	private final DoublePoint3[] ends = {new DoublePoint3(0, 0, 0), new DoublePoint3(0, 0, 1)};
	private double diameter;
	private double thickness;
	private boolean showingError;

	public Segment3(AppContext3 context, Campaign campaign) {
		super(context, campaign);
	}

	/** Sets the segment from {@code start} to {@code end} with the given outer radius. */
	public void setGeometry(DoublePoint3 start, DoublePoint3 end, double radius) {
		ends[0].set(start);
		ends[1].set(end);
		// The radius is stored as a diameter; only this setter reports a shape change, the single
		// setters below don't.
		diameter = 2 * radius;
		notifyChange(ChangeKind.RECALCULATE_SHAPE, false);
	}

	/** End 0 or 1, in the item's frame or (world) through its transform. */
	public DoublePoint3 getEndPoint(int index, boolean world) {
		// A new point each call, so callers can change it without moving the segment. An index
		// other than 0 or 1 throws.
		DoublePoint3 point = new DoublePoint3(ends[index]);
		if (world) {
			// Without a transform the world point is the local one.
			Matrix42 transform = getTransformMatrix();
			if (transform != null)
				transform.transform(point);
		}
		return point;
	}

	public void setEndPoint(int index, DoublePoint3 point) {
		ends[index].set(point);
	}

	/** The unit direction from end 0 to end 1. */
	public DoubleVector3 getDirection(boolean world) {
		DoublePoint3 a = getEndPoint(0, world), b = getEndPoint(1, world);
		DoubleVector3 direction = new DoubleVector3(b.x - a.x, b.y - a.y, b.z - a.z);
		// Ends that coincide give the zero vector, not a unit one.
		if (direction.lengthSquared() > 0)
			direction.normalize();
		return direction;
	}

	/** The outer diameter; in world units it is scaled by the item's scale. */
	public double getDiameter(boolean world) {
		// Multiplied by getScale() so it matches the world-space ends; the local value is
		// unchanged.
		return world ? diameter * getScale() : diameter;
	}

	public void setDiameter(double diameter) {
		this.diameter = diameter;
	}

	/** The wall thickness; in world units it is scaled by the item's scale. */
	public double getThickness(boolean world) {
		return world ? thickness * getScale() : thickness;
	}

	public void setThickness(double thickness) {
		this.thickness = thickness;
	}

	/** Marks the segment as changed now (true); false leaves its change time as it is. */
	public void setModified(boolean modified) {
		// false leaves the change time as it is, so nothing ever clears a change.
		if (modified)
			touch();
	}

	/** Shows the segment as faulty (it could not be made as asked). */
	public void showError() {
		// Only sets the flag; nothing in this class clears it again.
		showingError = true;
	}

	public boolean isShowingError() {
		return showingError;
	}

	/** Where the ray first meets the segment's tube or one of its ends; null when it misses. */
	@Override
	public Record intersectRay(DoublePoint3 origin, DoubleVector3 direction) {
		// Both flags true treat the two ends as closed, so a ray through an open end still hits.
		return CylinderNode.intersectTube(getEndPoint(0, true), getEndPoint(1, true), getDiameter(true) / 2,
				new boolean[] { true, true }, origin, direction, this);
	}

	/** The box that holds the segment's tube. */
	@Override
	public BoundingBox2 getBounds() {
		return CylinderNode.tubeBounds(getEndPoint(0, true), getEndPoint(1, true), getDiameter(true) / 2);
	}

	/** The segment's tube, closed at both ends, in its look in the view of {@code af}; null without a length. */
	@Override
	public org.jogamp.java3d.BranchGroup buildBranchGroup(AppearanceFactory af) {
		// Without an appearance factory nothing is built. The tube uses the outer radius only; the
		// wall thickness takes no part in the shape.
		return af == null ? null
				: CylinderNode.buildTube(getEndPoint(0, true), getEndPoint(1, true), getDiameter(true) / 2,
						new boolean[] { true, true }, getAppearance(af), this);
	}
}
