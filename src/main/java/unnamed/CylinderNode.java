package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.Cylinder;
import org.jogamp.java3d.utils.geometry.Primitive;
import org.jogamp.vecmath.AxisAngle4d;
import org.jogamp.vecmath.Vector3d;

/** A scene item drawn as a cylinder around the axis from bottom to top; each of its two caps may be left open. */
public abstract class CylinderNode extends Node7 {

	protected DoublePoint3 bottom;
	protected DoublePoint3 top;
	protected double radius;
	protected boolean[] caps = { true, true };

	protected CylinderNode(AppContext3 context, Campaign campaign) {
		super(context, campaign);
	}

	public void setAxis(DoublePoint3 bottom, DoublePoint3 top, double radius) {
		this.bottom = new DoublePoint3(bottom);
		this.top = new DoublePoint3(top);
		this.radius = radius;
		invalidate();
	}

	/** Which caps are drawn: bottom, top. */
	public void setCaps(boolean[] caps) {
		this.caps = caps.clone();
		invalidate();
	}

	/** Where the ray first meets the cylinder's side or one of its drawn caps; null when it misses. */
	@Override
	public Record intersectRay(DoublePoint3 origin, DoubleVector3 direction) {
		return intersectTube(bottom, top, radius, caps, origin, direction, this);
	}

	/** The box that holds the cylinder with its caps. */
	@Override
	public BoundingBox2 getBounds() {
		return tubeBounds(bottom, top, radius);
	}

	/** The cylinder in the item's look in the view of {@code af}: its side and the caps it draws; null without a length. */
	@Override
	public BranchGroup buildBranchGroup(AppearanceFactory af) {
		// Without an appearance factory nothing is built.
		return af == null ? null : buildTube(bottom, top, radius, caps, getAppearance(af), this);
	}

	/** A tube of the radius about the axis from bottom to top with the caps asked for (bottom, top); null without a length. */
	static BranchGroup buildTube(DoublePoint3 bottom, DoublePoint3 top, double radius, boolean[] caps, Appearance look, Node7 owner) {
		// The library's cylinder stands on the y axis, centred on the origin. It is turned from y
		// onto the axis and moved to the axis midpoint.
		Vector3d axis = new Vector3d(top.x - bottom.x, top.y - bottom.y, top.z - bottom.z), up = new Vector3d(0, 1, 0);
		if (axis.length() == 0)
			return null;
		Vector3d turn = new Vector3d();
		turn.cross(up, axis);
		Transform3D place = new Transform3D();
		// When the axis is parallel to y the cross product is zero. Any perpendicular axis then
		// works: x, turned by 0 or by π.
		place.setRotation(new AxisAngle4d(turn.length() > 0 ? turn : new Vector3d(1, 0, 0), up.angle(axis)));
		place.setTranslation(new Vector3d((top.x + bottom.x) / 2, (top.y + bottom.y) / 2, (top.z + bottom.z) / 2));
		TransformGroup group = new TransformGroup(place);
		group.setUserData(owner);
		// 32 divisions around the axis and 1 along it.
		Cylinder cylinder = new Cylinder((float) radius, (float) axis.length(), Primitive.GENERATE_NORMALS, 32, 1, look);
		// The side is always added; caps[0] decides the bottom and caps[1] the top. Each shape is
		// cloned because a scene graph node can have only one parent, and these shapes already
		// belong to the cylinder primitive.
		for (int part : new int[] { Cylinder.BODY, Cylinder.BOTTOM, Cylinder.TOP })
			if (part == Cylinder.BODY || caps[part == Cylinder.BOTTOM ? 0 : 1])
				group.addChild(cylinder.getShape(part).cloneTree());
		BranchGroup branch = new BranchGroup();
		branch.addChild(group);
		return branch;
	}

	/**
	 * Where the ray first meets the tube of the radius about the axis from bottom to top or one of the caps asked for
	 * (bottom, top); the hit has the owner's colour and the surface's outward normal. Null when it misses.
	 */
	static Record intersectTube(DoublePoint3 bottom, DoublePoint3 top, double radius, boolean[] caps, DoublePoint3 origin,
			DoubleVector3 direction, Node7 owner) {
		DoubleVector3 axis = new DoubleVector3(top.x - bottom.x, top.y - bottom.y, top.z - bottom.z);
		double length = axis.length();
		if (length == 0)
			return null;
		// With a unit axis, a dot product with it gives the distance along the axis.
		axis.scale(1 / length);
		DoubleVector3 o = new DoubleVector3(origin.x - bottom.x, origin.y - bottom.y, origin.z - bottom.z);
		double oAlong = o.dot(axis), dAlong = direction.dot(axis);
		// Split the origin and the direction into parts along the axis and across it.
		DoubleVector3 oAcross = new DoubleVector3(), dAcross = new DoubleVector3();
		oAcross.scaleAdd(-oAlong, axis, o);
		dAcross.scaleAdd(-dAlong, axis, direction);
		double best = Double.POSITIVE_INFINITY;
		DoubleVector3 normal = null;
		// The side is where |oAcross + t·dAcross| equals the radius: a·t² + 2b·t + c = 0, solved
		// with the half-b form.
		double a = dAcross.dot(dAcross), b = oAcross.dot(dAcross), c = oAcross.dot(oAcross) - radius * radius;
		// a is 0 when the ray runs parallel to the axis. Such a ray can only meet the caps.
		if (a > 0 && b * b - a * c >= 0) {
			// The smaller root comes first, so the first root that is ahead and within the length
			// is the nearest side hit. A ray starting inside the tube takes the second root.
			for (double t : new double[] { (-b - Math.sqrt(b * b - a * c)) / a, (-b + Math.sqrt(b * b - a * c)) / a }) {
				double along = oAlong + t * dAlong;
				if (t >= 0 && along >= 0 && along <= length) {
					best = t;
					normal = new DoubleVector3();
					normal.scaleAdd(t, dAcross, oAcross);
					// At a side hit the across part has length radius, so dividing by it gives the
					// unit outward normal.
					normal.scale(1 / radius);
					break;
				}
			}
		}
		for (int cap = 0; cap < 2; cap++) {
			// The caps lie at 0 and at length along the axis. A ray parallel to them gets -1,
			// which marks a miss.
			double t = dAlong == 0 ? -1 : ((cap == 0 ? 0 : length) - oAlong) / dAlong;
			// A cap hit counts only when it is drawn and nearer than the side hit.
			if (!caps[cap] || t < 0 || t >= best)
				continue;
			DoubleVector3 across = new DoubleVector3();
			across.scaleAdd(t, dAcross, oAcross);
			if (across.length() <= radius) {
				best = t;
				normal = new DoubleVector3(axis);
				// The bottom cap faces away from the top.
				if (cap == 0)
					normal.negate();
			}
		}
		if (normal == null)
			return null;
		MutableBasePoint hit = new MutableBasePoint();
		hit.setPosition((float) (origin.x + best * direction.x), (float) (origin.y + best * direction.y),
				(float) (origin.z + best * direction.z));
		hit.setNormal(new geom.FloatVector3(normal));
		// An owner without a colour gives 0.
		hit.setColor(owner.getColor() != null ? owner.getColor().getRGB() : 0);
		return hit;
	}

	/** The box that holds the tube of the radius about the axis from bottom to top, with its caps. */
	static BoundingBox2 tubeBounds(DoublePoint3 bottom, DoublePoint3 top, double radius) {
		BoundingBox2 box = new BoundingBox2();
		DoubleVector3 axis = new DoubleVector3(top.x - bottom.x, top.y - bottom.y, top.z - bottom.z);
		// A zero-length axis gives the box as constructed, with nothing included.
		if (axis.length() == 0)
			return box;
		axis.normalize();
		// a cap reaches out along each world axis by the radius times the sine of that axis's angle to the cylinder's
		DoubleVector3 reach = new DoubleVector3(radius * Math.sqrt(1 - axis.x * axis.x), radius * Math.sqrt(1 - axis.y * axis.y),
				radius * Math.sqrt(1 - axis.z * axis.z));
		// The side lies between the two end discs, so the boxes of both discs cover it.
		for (DoublePoint3 end : new DoublePoint3[] { bottom, top }) {
			box.include(end.x - reach.x, end.y - reach.y, end.z - reach.z);
			box.include(end.x + reach.x, end.y + reach.y, end.z + reach.z);
		}
		return box;
	}
}
