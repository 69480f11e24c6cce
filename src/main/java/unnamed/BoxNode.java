package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;

/**
 * A scene item drawn as a box in a frame: the box spans (x0, y0, z0) to (x1, y1, z1) in the frame's coordinates, and
 * each of its six faces (-x, +x, -y, +y, -z, +z) may be left open.
 */
public abstract class BoxNode extends Node7 {

	protected Transform frame;
	protected final double[] min = new double[3];
	protected final double[] max = new double[3];
	/**
	 * Face f lies on axis f / 2, on the min side when f is even and on the max side when f is odd.
	 */
	protected boolean[] faces = { true, true, true, true, true, true };

	protected BoxNode(AppContext3 context, Campaign campaign) {
		super(context, campaign);
	}

	/** Places the box in the frame, from one corner to the opposite one (frame coordinates). */
	public void setBounds(Transform frame, double x0, double y0, double z0, double x1, double y1, double z1) {
		this.frame = frame;
		// Sorting each axis lets the corners come in any order. invalidate() runs only after every
		// field is stored.
		min[0] = Math.min(x0, x1);
		min[1] = Math.min(y0, y1);
		min[2] = Math.min(z0, z1);
		max[0] = Math.max(x0, x1);
		max[1] = Math.max(y0, y1);
		max[2] = Math.max(z0, z1);
		invalidate();
	}

	/** Signed distance of a point from the box: negative inside (the volume an isolation by the box keeps). */
	@Override
	public double distanceTo(double x, double y, double z) {
		// A box not yet placed is infinitely far from every point.
		if (frame == null)
			return Double.POSITIVE_INFINITY;
		double[] local = { frame.localX(x, y, z), frame.localY(x, y, z), frame.localZ(x, y, z) };
		double outside = 0, inside = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < 3; i++) {
			// d is the distance past the box's span on this axis, negative when the point is
			// within it. For box [0,1]^3 and point (2, 3, 0.5) the values are 1, 2 and -0.5, so
			// the result is sqrt(1 + 4). For point (0.5, 0.5, 0.2) the result is -0.2, the depth
			// to the nearest face.
			double d = Math.max(min[i] - local[i], local[i] - max[i]);
			inside = Math.max(inside, d);
			outside += d > 0 ? d * d : 0;
		}
		return inside > 0 ? Math.sqrt(outside) : inside;
	}

	/**
	 * Where the ray first meets one of the drawn faces of the box; the hit has the item's colour and the face's
	 * outward normal. Null when it misses.
	 */
	@Override
	public Record intersectRay(geom.DoublePoint3 origin, geom.DoubleVector3 direction) {
		if (frame == null)
			return null;
		double[] o = { frame.localX(origin.x, origin.y, origin.z), frame.localY(origin.x, origin.y, origin.z),
				frame.localZ(origin.x, origin.y, origin.z) };
		// The direction is turned into frame coordinates by mapping origin + direction and
		// subtracting. A given t then stands for the same point on the ray in both frames, so the
		// hit can be rebuilt from the world origin.
		double ex = origin.x + direction.x, ey = origin.y + direction.y, ez = origin.z + direction.z;
		double[] d = { frame.localX(ex, ey, ez) - o[0], frame.localY(ex, ey, ez) - o[1], frame.localZ(ex, ey, ez) - o[2] };
		double best = Double.POSITIVE_INFINITY;
		int face = -1;
		for (int f = 0; f < 6; f++) {
			int axis = f / 2;
			// Open faces are skipped, so a ray can pass through one and hit a face behind it. d ==
			// 0 means the ray runs parallel to the face's plane.
			if (!faces[f] || d[axis] == 0)
				continue;
			// t is where the ray meets the face's plane. t < 0 lies behind the origin, and t >=
			// best is no nearer than a face already found.
			double t = ((f % 2 == 0 ? min[axis] : max[axis]) - o[axis]) / d[axis];
			if (t < 0 || t >= best)
				continue;
			boolean inside = true;
			for (int other = 0; other < 3; other++) {
				double p = o[other] + t * d[other];
				// The hit must lie within the face on the other two axes, edges included.
				if (other != axis && (p < min[other] || p > max[other]))
					inside = false;
			}
			if (inside) {
				best = t;
				face = f;
			}
		}
		if (face < 0)
			return null;
		// The normal follows the frame's axis, flipped for the min-side faces (even f) so it
		// points outward.
		geom.FloatVector3 normal = new geom.FloatVector3(
				face / 2 == 0 ? frame.getAxisX() : face / 2 == 1 ? frame.getAxisY() : frame.getAxisZ());
		if (face % 2 == 0)
			normal.negate();
		MutableBasePoint hit = new MutableBasePoint();
		hit.setPosition((float) (origin.x + best * direction.x), (float) (origin.y + best * direction.y),
				(float) (origin.z + best * direction.z));
		hit.setNormal(normal);
		// An item without a colour gives colour 0.
		hit.setColor(getColor() != null ? getColor().getRGB() : 0);
		return hit;
	}

	/** The box's drawn faces in the item's look in the view of {@code af}; null before the box is placed. */
	@Override
	public BranchGroup buildBranchGroup(AppearanceFactory af) {
		if (af == null || frame == null)
			return null;
		List<Geometry> sides = new ArrayList<>();
		for (int f = 0; f < 6; f++) {
			if (!faces[f])
				continue;
			// a is the axis the face lies across; b and c are the other two axes in cyclic order.
			// k walks (min,min), (max,min), (max,max), (min,max) in (b, c), a loop round the face.
			int a = f / 2, b = (a + 1) % 3, c = (a + 2) % 3;
			List<geom.FloatPoint3> corners = new ArrayList<>();
			for (int k = 0; k < 4; k++) {
				double[] p = new double[3];
				p[a] = f % 2 == 0 ? min[a] : max[a];
				p[b] = k == 1 || k == 2 ? max[b] : min[b];
				p[c] = k >= 2 ? max[c] : min[c];
				corners.add(new geom.FloatPoint3(frame.toWorld(p[0], p[1], p[2])));
			}
			sides.add(ShapeFactory.buildGeometry(corners));
		}
		BranchGroup branch = new BranchGroup();
		branch.addChild(ShapeFactory.createShape(sides, null, getAppearance(af), true, this));
		return branch;
	}

	/** Which faces are drawn, in the order -x, +x, -y, +y, -z, +z. */
	public void setFaces(boolean[] faces) {
		// The array is cloned, so later changes to the caller's array do not change the drawn
		// faces. Every loop reads indices 0 to 5, so it needs at least six entries.
		this.faces = faces.clone();
		invalidate();
	}
}
