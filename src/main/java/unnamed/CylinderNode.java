package unnamed;

import geom.DoublePoint3;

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

	/** The cylinder in the item's look in the view of {@code af}: its side and the caps it draws; null without a length. */
	@Override
	public BranchGroup buildBranchGroup(AppearanceFactory af) {
		return af == null ? null : buildTube(bottom, top, radius, caps, getAppearance(af), this);
	}

	/** A tube of the radius about the axis from bottom to top with the caps asked for (bottom, top); null without a length. */
	static BranchGroup buildTube(DoublePoint3 bottom, DoublePoint3 top, double radius, boolean[] caps, Appearance look, Node7 owner) {
		Vector3d axis = new Vector3d(top.x - bottom.x, top.y - bottom.y, top.z - bottom.z), up = new Vector3d(0, 1, 0);
		if (axis.length() == 0)
			return null;
		Vector3d turn = new Vector3d();
		turn.cross(up, axis);
		Transform3D place = new Transform3D();
		place.setRotation(new AxisAngle4d(turn.length() > 0 ? turn : new Vector3d(1, 0, 0), up.angle(axis)));
		place.setTranslation(new Vector3d((top.x + bottom.x) / 2, (top.y + bottom.y) / 2, (top.z + bottom.z) / 2));
		TransformGroup group = new TransformGroup(place);
		group.setUserData(owner);
		Cylinder cylinder = new Cylinder((float) radius, (float) axis.length(), Primitive.GENERATE_NORMALS, 32, 1, look);
		for (int part : new int[] { Cylinder.BODY, Cylinder.BOTTOM, Cylinder.TOP })
			if (part == Cylinder.BODY || caps[part == Cylinder.BOTTOM ? 0 : 1])
				group.addChild(cylinder.getShape(part).cloneTree());
		BranchGroup branch = new BranchGroup();
		branch.addChild(group);
		return branch;
	}
}
