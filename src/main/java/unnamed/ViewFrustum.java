package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.Matrix4;
import geom.Point2;

import java.util.Objects;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.Shape3D;

/**
 * The pyramid a camera sees: its eye, viewing axis and up direction, the half opening angles across and up, and
 * the near and far distances. It tells whether a sphere or a box is inside, outside or across it, projects a box
 * onto its image plane (in tangent units, the plane at distance 1), and draws itself as a wire pyramid.
 */
public class ViewFrustum {
	/** Depth to which an unbounded pyramid is drawn. */
	private static final double DRAWN_DEPTH = 10;

	private final DoublePoint3 center;
	private final DoubleVector3 up;
	private final DoubleVector3 axis;
	private final DoubleVector3 right;
	private final double halfX;
	private final double halfY;
	private final double near;
	private final double far;

	/**
	 * @param axis  viewing direction
	 * @param halfX half the opening angle across, in radians
	 * @param halfY half the opening angle up, in radians
	 */
	public ViewFrustum(DoublePoint3 center, DoubleVector3 up, DoubleVector3 axis, double halfX, double halfY, double near,
			double far) {
		// Takes copies, so later changes to the arguments do not move the pyramid.
		this.center = new DoublePoint3(center);
		this.axis = new DoubleVector3(axis);
		this.axis.normalize();
		this.right = new DoubleVector3();
		// right = axis × up, and then up = right × axis, so the three are orthonormal even when
		// the given up is not perpendicular to the axis. The given up must not be parallel to the
		// axis.
		this.right.cross(this.axis, up);
		this.right.normalize();
		this.up = new DoubleVector3();
		// The cross product of two perpendicular unit vectors is already unit length.
		this.up.cross(this.right, this.axis);
		this.halfX = halfX;
		this.halfY = halfY;
		this.near = near;
		this.far = far;
	}

	/**
	 * A camera's pyramid from its placement's axes (across, up, back): it looks along direction, up along the second axis.
	 *
	 * @param fovX half the opening angle across, in radians
	 * @param fovY half the opening angle up, in radians
	 */
	public ViewFrustum(DoublePoint3 eye, DoubleVector3 direction, DoubleVector3[] axes, double fovX, double fovY, double near,
			double far) {
		// Only the second axis is read, as the up direction; axes needs at least two entries.
		this(eye, axes[1], direction, fovX, fovY, near, far);
	}

	/** The same pyramid moved by the pose. */
	public ViewFrustum(ViewFrustum other, Matrix4 pose) {
		// A null pose keeps the pyramid where it is.
		this(moved(other.center, pose), turned(other.up, pose), turned(other.axis, pose), other.halfX, other.halfY,
				other.near, other.far);
	}

	private static DoublePoint3 moved(DoublePoint3 p, Matrix4 pose) {
		DoublePoint3 r = new DoublePoint3(p);
		if (pose != null) {
			pose.transform(r);
		}
		return r;
	}

	private static DoubleVector3 turned(DoubleVector3 v, Matrix4 pose) {
		DoubleVector3 r = new DoubleVector3(v);
		if (pose != null) {
			pose.transform(r);
		}
		return r;
	}

	/** The smallest angle a view of the given opening angle resolves with so many pixels: that of one pixel. */
	public static double minFeatureSize(double angle, int pixels) {
		// Pixels below 1 count as 1. Example: 1.0 radian over 1000 pixels gives 0.001.
		return angle / Math.max(1, pixels);
	}

	public DoublePoint3 getCenter() {
		return new DoublePoint3(center);
	}

	public DoubleVector3 getUp() {
		return new DoubleVector3(up);
	}

	public DoubleVector3 getAxis() {
		return new DoubleVector3(axis);
	}

	/** @return the full opening angles (across, up) in radians */
	public Point2 getExtent() {
		// Twice the stored half angles.
		return new Point2(2 * halfX, 2 * halfY);
	}

	public double getNear() {
		return near;
	}

	public double getFar() {
		return far;
	}

	/** @return the image window on the plane at distance 1 */
	public BoundingBox3 getBox() {
		BoundingBox3 box = new BoundingBox3();
		// Example: half angles of 45° give the window −1..1 on both axes.
		box.include(-Math.tan(halfX), -Math.tan(halfY));
		box.include(Math.tan(halfX), Math.tan(halfY));
		return box;
	}

	/** @return the larger side of the image window */
	public double getScale() {
		return getBox().getSpan();
	}

	/** @return the image window's width over its height */
	public double getSpacing() {
		// Equal half angles give 1.
		return Math.tan(halfX) / Math.tan(halfY);
	}

	/** @return the point of the plane at distance 1 at the given window coordinates (across, up) */
	public DoublePoint3 getPointAt(Point2 window) {
		DoublePoint3 p = new DoublePoint3(center);
		// The window's center is one unit along the axis from the eye; right and up then shift it
		// across and up.
		p.scaleAdd(1, axis, p);
		p.scaleAdd(window.x, right, p);
		p.scaleAdd(window.y, up, p);
		return p;
	}

	/** @return where the point projects onto the plane at distance 1 (across, up), or null for a point at or behind the eye */
	public Point2 toScreen(DoublePoint3 point) {
		double[] v = toView(point);
		// A point at or behind the eye has no projection.
		if (v[2] <= 0) {
			return null;
		}
		return new Point2(v[0] / v[2], v[1] / v[2]);
	}

	/** @return whether a sphere lies at least partly inside */
	public boolean containsPoint(DoublePoint3 point, double radius) {
		double[] view = toView(point);
		for (double[] plane : planes()) {
			// Each plane is tested on its own, so a sphere just outside near an edge may still
			// count as inside. The planes' normals are unit length, so the distance compares
			// directly with the radius.
			if (distance(plane, view) < -radius) {
				return false;
			}
		}
		return true;
	}

	/** @return whether the box is wholly, partly or not inside; UNKNOWN for a box without extent */
	public Containment classify(BoundingBox2 box) {
		// A box without extent is UNKNOWN.
		if (!BoundingBox2.isValid(box)) {
			return Containment.UNKNOWN;
		}
		FloatPoint3[] corners = box.getCorners();
		boolean allInside = true;
		for (double[] plane : planes()) {
			int outside = 0;
			for (FloatPoint3 c : corners) {
				// A corner exactly on a plane counts as inside.
				if (distance(plane, toView(new DoublePoint3(c))) < 0) {
					outside++;
				}
			}
			// Every corner beyond one plane means the box is wholly outside. A box that is
			// outside, but not wholly beyond any single plane, comes out PARTIALLY.
			if (outside == corners.length) {
				return Containment.EXCLUDED;
			}
			// INCLUDED only when no corner lies outside any plane.
			allInside &= outside == 0;
		}
		return allInside ? Containment.INCLUDED : Containment.PARTIALLY;
	}

	/** @return whether some of the box may be seen */
	public boolean isVisible(BoundingBox2 box) {
		Containment c = classify(box);
		return c == Containment.INCLUDED || c == Containment.PARTIALLY;
	}

	/**
	 * Projects the box's corners onto the image plane.
	 *
	 * @param projected receives the window the box covers on the plane at distance 1
	 * @return false when a corner lies at or behind the eye, so that the box has no projection
	 */
	public boolean fits(BoundingBox2 box, BoundingBox3 projected) {
		if (!BoundingBox2.isValid(box)) {
			return false;
		}
		for (FloatPoint3 c : box.getCorners()) {
			double[] v = toView(new DoublePoint3(c));
			// Returns at the first corner at or behind the eye; projected may already hold corners
			// added before it.
			if (v[2] <= 0) {
				return false;
			}
			// projected is not reset, so the corners widen whatever it already holds.
			projected.include(v[0] / v[2], v[1] / v[2]);
		}
		return true;
	}

	/** @return a wire pyramid of the view, to be added to the scene */
	public BranchGroup createNode() {
		BranchGroup group = new BranchGroup();
		// In Java 3D, ALLOW_DETACH lets the group be removed from a live scene.
		group.setCapability(BranchGroup.ALLOW_DETACH);
		group.addChild(new Shape3D(createLines()));
		return group;
	}

	/** Draws the current pyramid into a node {@link #createNode()} made. */
	public void updateNode(BranchGroup node) {
		// Replaces the old lines with lines of the current pyramid.
		node.removeAllChildren();
		node.addChild(new Shape3D(createLines()));
	}

	private LineArray createLines() {
		// An unbounded pyramid is drawn to DRAWN_DEPTH.
		double depth = Double.isInfinite(far) ? DRAWN_DEPTH : far;
		double tx = Math.tan(halfX), ty = Math.tan(halfY);
		DoublePoint3[] corners = new DoublePoint3[4];
		int i = 0;
		// Corner order: 0 (−x,−y), 1 (+x,−y), 2 (−x,+y), 3 (+x,+y).
		for (int sy : new int[] {-1, 1}) {
			for (int sx : new int[] {-1, 1}) {
				DoublePoint3 p = new DoublePoint3(center);
				p.scaleAdd(depth, axis, p);
				p.scaleAdd(sx * tx * depth, right, p);
				p.scaleAdd(sy * ty * depth, up, p);
				corners[i++] = p;
			}
		}
		// 16 vertices: 4 edges from the eye and 4 rim edges, two vertices each.
		LineArray lines = new LineArray(16, LineArray.COORDINATES);
		int v = 0;
		for (DoublePoint3 c : corners) {
			lines.setCoordinate(v++, center);
			lines.setCoordinate(v++, c);
		}
		// 0-1-3-2 goes round the rim without crossing it.
		int[][] rim = {{0, 1}, {1, 3}, {3, 2}, {2, 0}};
		for (int[] edge : rim) {
			lines.setCoordinate(v++, corners[edge[0]]);
			lines.setCoordinate(v++, corners[edge[1]]);
		}
		return lines;
	}

	/** The point in view coordinates: across, up, along the axis. */
	private double[] toView(DoublePoint3 p) {
		double dx = p.x - center.x, dy = p.y - center.y, dz = p.z - center.z;
		// Dot products with right, up and axis give across, up and depth.
		return new double[] {dx * right.x + dy * right.y + dz * right.z, dx * up.x + dy * up.y + dz * up.z,
				dx * axis.x + dy * axis.y + dz * axis.z};
	}

	/** The side, near and far planes as (a, b, c, d) with inside where a*x + b*y + c*z + d >= 0, in view coordinates. */
	private double[][] planes() {
		double cx = Math.cos(halfX), sx = Math.sin(halfX), cy = Math.cos(halfY), sy = Math.sin(halfY);
		// A side plane {cx,0,sx,0} is zero where x = −z·tan(halfX), which is the left edge. The
		// normals have unit length since cos² + sin² = 1. The near plane keeps z ≥ near and the
		// far plane keeps z ≤ far.
		double[][] planes = {{cx, 0, sx, 0}, {-cx, 0, sx, 0}, {0, cy, sy, 0}, {0, -cy, sy, 0}, {0, 0, 1, -near},
				{0, 0, -1, far}};
		// An infinite far drops the far plane and keeps the first five.
		return Double.isInfinite(far) ? java.util.Arrays.copyOf(planes, 5) : planes;
	}

	private static double distance(double[] plane, double[] v) {
		return plane[0] * v[0] + plane[1] * v[1] + plane[2] * v[2] + plane[3];
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ViewFrustum other)) {
			return false;
		}
		// Exact double comparison. right is left out because it follows from axis and up.
		return center.equals(other.center) && axis.equals(other.axis) && up.equals(other.up) && halfX == other.halfX
				&& halfY == other.halfY && near == other.near && far == other.far;
	}

	@Override
	public int hashCode() {
		return Objects.hash(center, axis, up, halfX, halfY, near, far);
	}
}
