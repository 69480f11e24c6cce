package unnamed;

import java.util.Arrays;
import java.util.List;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;

/**
 * A fitted cylinder (a pipe segment) of a scene: the axis from its first to its second end point and a
 * radius. It is drawn as a {@link CylinderNode}, has a display style and layout flags, and reports its
 * ends, direction, diameter, length (its width) and volume. The boolean arguments of the getters ask for scaled
 * values; this shape keeps unscaled world values, so they read the same.
 */
public class Cylinder2 extends CylinderNode {
	public static final byte STYLE_NONE = 0;
	public static final byte STYLE_PRIMARY = 1;
	public static final byte STYLE_SECONDARY = 2;
	public static final byte STYLE_TERTIARY = 3;

	private byte style = STYLE_NONE;
	private boolean alignEdges;
	private boolean mirrorY;
	private boolean smoothEdges;

	public Cylinder2(AppContext3 context, Campaign campaign) {
		super(context, campaign);
		// Starts with radius 0.5 and its second end at (0, 0, 1).
		setAxis(new DoublePoint3(), new DoublePoint3(0, 0, 1), 0.5);
	}

	// ---------------------------------------------------------------- geometry

	public void setEndpoints(DoublePoint3 first, DoublePoint3 second, double radius) {
		setAxis(first, second, radius);
	}

	/** Moves end point 0 (the first) or 1 (the second); the other end and the radius stay. */
	public void setEndpoint(int index, DoublePoint3 point) {
		if (index == 0) {
			// Index 0 moves the first end; any other index moves the second. The kept end is
			// passed as a copy of the field.
			setAxis(point, new DoublePoint3(top), radius);
		} else {
			setAxis(new DoublePoint3(bottom), point, radius);
		}
	}

	public void setCylinder(DoublePoint3 first, DoublePoint3 second, double radius) {
		setAxis(first, second, radius);
	}

	/** End point 0 (the first) or 1 (the second). */
	public DoublePoint3 getEndpoint(int index, boolean scaled) {
		// Always a copy, so callers may change it freely. Any index but 0 gives the second end.
		return new DoublePoint3(index == 0 ? bottom : top);
	}

	public DoublePoint3 getEndPoint(int index, boolean scaled) {
		return getEndpoint(index, scaled);
	}

	public FloatPoint3 getPoint(int index, boolean scaled) {
		return getFloatEndpoint(index, scaled);
	}

	public FloatPoint3 getFloatEndpoint(int index, boolean scaled) {
		return new FloatPoint3(getEndpoint(index, scaled));
	}

	public FloatPoint3 getCenter(boolean scaled) {
		// The midpoint of the axis. For example, ends (0, 0, 0) and (2, 4, 6) give (1, 2, 3).
		return new FloatPoint3((float) ((bottom.x + top.x) / 2), (float) ((bottom.y + top.y) / 2),
				(float) ((bottom.z + top.z) / 2));
	}

	/** Unit direction from the first to the second end (zero for a degenerate axis). */
	public DoubleVector3 getDirection(boolean scaled) {
		DoubleVector3 d = new DoubleVector3(top);
		d.sub(bottom);
		// Normalizing a zero vector would divide by zero, so a degenerate axis returns the zero
		// vector.
		if (d.lengthSquared() > 0)
			d.normalize();
		return d;
	}

	public DoubleVector3 getAxis(boolean scaled) {
		return getDirection(scaled);
	}

	public FloatVector3 getFloatDirection(boolean scaled) {
		return new FloatVector3(getDirection(scaled));
	}

	/** The axis as the six numbers x0 y0 z0 x1 y1 z1. */
	public List<Double> getAxisList(boolean scaled) {
		return Arrays.asList(bottom.x, bottom.y, bottom.z, top.x, top.y, top.z);
	}

	public float getDiameter(boolean scaled) {
		return (float) (2 * radius);
	}

	/** The length of the axis (a layout reports it as the built item's length). */
	public float getWidth(boolean scaled) {
		return (float) bottom.distance(top);
	}

	/** The cross-section the layout's cut search scales with: the radius. */
	public float getHeight(boolean scaled) {
		return (float) radius;
	}

	/** The volume of the cylinder. */
	public double computeAmount(boolean scaled) {
		// Pi times r squared times the axis length. For example, radius 1 and length 2 give about
		// 6.28.
		return Math.PI * radius * radius * getWidth(scaled);
	}

	/** A copy on the same axis whose radius is larger by the offset. */
	public Cylinder2 expand(double offset) {
		Cylinder2 copy = new Cylinder2(getAppContext(), getCampaign());
		// A negative offset shrinks the copy instead of growing it.
		copy.setEndpoints(bottom, top, radius + offset);
		return copy;
	}

	/** Signed distance of a point from the capped cylinder: negative inside (the volume a worker isolates by it). */
	@Override
	public double distanceTo(double x, double y, double z) {
		// along is the projection onto the axis. radial is the distance from the axis line minus
		// the radius. axial is the distance past the nearer cap, negative between the caps.
		double ax = top.x - bottom.x, ay = top.y - bottom.y, az = top.z - bottom.z;
		double length = Math.sqrt(ax * ax + ay * ay + az * az);
		double px = x - bottom.x, py = y - bottom.y, pz = z - bottom.z;
		// With a zero-length axis, along and axial are both 0, so the result is never negative: it
		// is the distance from the end point minus the radius outside, and 0 inside.
		double along = length == 0 ? 0 : (px * ax + py * ay + pz * az) / length;
		// The max with 0 keeps rounding from putting a negative number under the square root.
		double radial = Math.sqrt(Math.max(0, px * px + py * py + pz * pz - along * along)) - radius;
		double axial = Math.abs(along - length / 2) - length / 2;
		// Inside, the larger of the two negatives is taken, which is the nearest face. Outside,
		// the positive parts combine by hypot, giving the true distance to a rim. For example, an
		// axis from (0, 0, 0) to (0, 0, 2) with radius 1 and the point (3, 0, 1) give radial 2,
		// axial -1 and a result of 2.
		return Math.min(Math.max(radial, axial), 0) + Math.hypot(Math.max(radial, 0), Math.max(axial, 0));
	}

	/** A frame at the first end with its normal along the axis. */
	public Transform getTransform() {
		Transform t = new Transform();
		t.setOrigin(bottom);
		DoubleVector3 d = getDirection(false);
		// For a degenerate axis the normal is not set, and the frame keeps its default
		// orientation.
		if (d.lengthSquared() > 0)
			t.setNormal(d, false);
		return t;
	}

	/**
	 * Orders the ends so that the axis points along the positive direction of its largest component
	 * (two fits of the same pipe then agree).
	 */
	public void normalize() {
		DoubleVector3 d = new DoubleVector3(top);
		d.sub(bottom);
		double ax = Math.abs(d.x), ay = Math.abs(d.y), az = Math.abs(d.z);
		// Ties go to x, then to y. For example, the axis (-3, 1, 3) leads with x = -3, so its ends
		// are swapped, giving the direction (3, -1, -3) with the same radius.
		double lead = ax >= ay && ax >= az ? d.x : ay >= az ? d.y : d.z;
		if (lead < 0)
			setAxis(top, bottom, radius);
	}

	// ---------------------------------------------------------------- building

	/** Brings the cylinder's bounds and settings up to date. */
	public void build() {
		prepare();
	}

	public void rebuildMesh() {
		rebuild();
	}

	public void finalizeShape() {
		finish();
	}

	// ---------------------------------------------------------------- style and layout

	public byte getCylinderStyle() {
		return style;
	}

	public void setCylinderStyle(byte style) {
		this.style = style;
	}

	public boolean isAlignEdges() {
		return alignEdges;
	}

	public boolean isMirrorY() {
		return mirrorY;
	}

	public boolean isSmoothEdges() {
		return smoothEdges;
	}

	/** Takes the edge alignment, y mirroring and edge smoothing of the format. */
	public void setFormat(Format2 format) {
		setLayout(format.isAlignEdges(), format.isMirrorY(), format.isSmoothEdges());
	}

	public void setLayout(boolean alignEdges, boolean mirrorY, boolean smoothEdges) {
		this.alignEdges = alignEdges;
		this.mirrorY = mirrorY;
		this.smoothEdges = smoothEdges;
	}

	private int selectedIndex = -1;

	/** The endpoint row selected in the cylinder's table, -1 when none. */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/** The frame the endpoints are shown in: the campaign's. */
	public Options2 getPointFormat() {
		return getCampaign();
	}
}
