package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.jogamp.vecmath.Tuple3d;

import geom.DoublePoint3;
import geom.FloatPoint3;

/**
 * An analysis box: a region of interest of a campaign, given as a box in a frame (see {@link BoxNode}).
 * The point-cloud tools create it around what they examine (a section, a grown region, a fitted part),
 * prepare and solve it, and read back its frame, extents, corners and world bounds.
 */
public class Analysis extends BoxNode implements Renderable {
	private final Map<String, Boolean> flags = new HashMap<>();
	/**
	 * False after every change of the box; only solve sets it.
	 */
	private boolean complete;

	public Analysis(AppContext3 context, Campaign campaign) {
		super(context, campaign);
		this.frame = new Transform();
	}

	// ---------------------------------------------------------------- factories

	/** A box centred on the frame with the given half extents. */
	public static Analysis create(Transform frame, Campaign campaign, double halfX, double halfY, double halfZ) {
		// Half extents become opposite corners: 2, 1, 3 gives -2, -1, -3 to 2, 1, 3.
		return create(frame, campaign, -halfX, -halfY, -halfZ, halfX, halfY, halfZ);
	}

	/** A box centred on the frame, halfX by halfY across and reaching depth along the frame's normal. */
	public static Analysis create(Transform frame, Campaign campaign, double halfX, double halfY, float depth) {
		// The box runs from the frame's plane (z 0) to depth, not centred on it. A double last
		// argument picks the centred overload instead; only a float picks this one.
		return create(frame, campaign, -halfX, -halfY, 0.0, halfX, halfY, depth);
	}

	/** A box from one corner to the opposite one, in frame coordinates. */
	public static Analysis create(Transform frame, Campaign campaign, double x0, double y0, double z0, double x1,
			double y1, double z1) {
		Analysis a = new Analysis(AppContext3.getCurrent(), campaign);
		a.setBox(frame, x0, y0, z0, x1, y1, z1);
		return a;
	}

	/** A named, tinted box centred on the frame with the given half extents; the flags are kept by name. */
	public static Analysis create(Transform frame, Campaign campaign, double halfX, double halfY, double halfZ,
			String name, float alpha, boolean solid, boolean closed, boolean visible, boolean pickable, boolean locked) {
		return create(frame, campaign, -halfX, -halfY, -halfZ, halfX, halfY, halfZ, name, alpha, solid, closed, visible,
				pickable, locked);
	}

	public static Analysis create(Transform frame, Campaign campaign, double x0, double y0, double z0, double x1,
			double y1, double z1, String name, float alpha, boolean solid, boolean closed, boolean visible,
			boolean pickable, boolean locked) {
		Analysis a = create(frame, campaign, x0, y0, z0, x1, y1, z1);
		// A null or empty name keeps the box's existing name.
		if (name != null && !name.isEmpty())
			a.setName(name);
		a.setAlpha(alpha, false);
		a.setFlag("solid", solid);
		a.setFlag("closed", closed);
		a.setFlag("visible", visible);
		a.setFlag("pickable", pickable);
		a.setFlag("locked", locked);
		return a;
	}

	/** A box that covers world bounds (axis aligned). */
	public static Analysis create(BoundingBox2 bounds, Campaign campaign) {
		Analysis a = new Analysis(AppContext3.getCurrent(), campaign);
		a.setBounds(bounds);
		return a;
	}

	/** The analysis box over the bounds in the campaign; {@link #hasResults()} tells whether it holds points. */
	public static Analysis compute(BoundingBox2 bounds, Campaign campaign) {
		return create(bounds, campaign);
	}

	/** Whether the campaign's point cloud reaches into the box. */
	public boolean hasResults() {
		Campaign campaign = getCampaign();
		ConverterBase cloud = campaign != null ? campaign.getConverter() : null;
		BoundingBox2 box = getBounds();
		return cloud != null && box != null && !box.isEmpty() && cloud.getBounds(true).intersects(box);
	}

	public static Analysis of(BoundingBox2 bounds, Campaign campaign) {
		return create(bounds, campaign);
	}

	/** The stored form of a box with the given half extents, centred on the frame. */
	public static Archive buildArchive(Transform frame, Campaign campaign, double halfX, double halfY, double halfZ) {
		return create(frame, campaign, halfX, halfY, halfZ);
	}

	// ---------------------------------------------------------------- box

	public void setBox(Transform frame, double x0, double y0, double z0, double x1, double y1, double z1) {
		// A null frame means the identity. The box is given a new Transform built from the
		// caller's frame, not the caller's instance.
		setBounds(frame == null ? new Transform() : new Transform(frame), x0, y0, z0, x1, y1, z1);
		complete = false;
	}

	/** Makes the box cover world bounds, with axes along the world axes. */
	public void setBounds(BoundingBox2 bounds) {
		Transform t = new Transform();
		DoublePoint3 lo = bounds.getMin(), hi = bounds.getMax();
		// The origin sits at the bounds' centre and the extents are symmetric. Example: min 0,0,0
		// and max 4,2,6 give origin 2,1,3 and corners at -2,-1,-3 and 2,1,3.
		t.setOrigin(new DoublePoint3((lo.x + hi.x) / 2, (lo.y + hi.y) / 2, (lo.z + hi.z) / 2));
		setBox(t, (lo.x - hi.x) / 2, (lo.y - hi.y) / 2, (lo.z - hi.z) / 2, (hi.x - lo.x) / 2, (hi.y - lo.y) / 2,
				(hi.z - lo.z) / 2);
	}

	/** The world-axis bounds of the box's eight corners. */
	public BoundingBox2 getBounds() {
		BoundingBox2 box = new BoundingBox2();
		// All eight corners are taken in world coordinates, so a rotated frame gives a larger
		// axis-aligned box than its extents.
		for (int i = 0; i < 8; i++)
			box.include((Tuple3d) new DoublePoint3(getCorner(i, false)));
		return box;
	}

	public Transform getTransform() {
		return frame;
	}

	public Transform getFrame() {
		return frame;
	}

	@Override
	public boolean isValid() {
		// Zero extents are allowed; only a reversed axis or a missing frame is invalid.
		return frame != null && max[0] >= min[0] && max[1] >= min[1] && max[2] >= min[2];
	}

	/** Extent along the frame's x axis (the scaled flag is accepted for the callers; the frame has unit scale). */
	public double getWidth(boolean scaled) {
		return max[0] - min[0];
	}

	/** Extent along the frame's y axis. */
	public double getDepth(boolean scaled) {
		return max[1] - min[1];
	}

	/** Extent along the frame's normal (z). */
	public double getHeight(boolean scaled) {
		return max[2] - min[2];
	}

	/** The box's extent along its normal, which the sphere tools read as its height. */
	public double getRadius(boolean scaled) {
		return getHeight(scaled);
	}

	/**
	 * Corner index bits select the max side: bit 0 x, bit 1 y, bit 2 z. local gives frame coordinates,
	 * otherwise world coordinates.
	 */
	public FloatPoint3 getCorner(int index, boolean local) {
		// Example: index 5 (binary 101) picks max x, min y, max z.
		double x = (index & 1) != 0 ? max[0] : min[0];
		double y = (index & 2) != 0 ? max[1] : min[1];
		double z = (index & 4) != 0 ? max[2] : min[2];
		// Local corners are narrowed to float.
		return local ? new FloatPoint3((float) x, (float) y, (float) z) : new FloatPoint3(frame.toWorld(x, y, z));
	}

	public FloatPoint3 getCenter() {
		return new FloatPoint3(frame.toWorld((min[0] + max[0]) / 2, (min[1] + max[1]) / 2, (min[2] + max[2]) / 2));
	}

	// ---------------------------------------------------------------- state

	public void setFlag(String name, boolean value) {
		flags.put(name, value);
	}

	public boolean getFlag(String name) {
		// A flag never set reads as false.
		return Boolean.TRUE.equals(flags.get(name));
	}

	/** Brings the box up to date; it is complete once it is valid and solved. */
	public void solve() {
		// Prepare runs first. A box that is still invalid afterwards is not complete.
		prepare();
		complete = isValid();
	}

	public boolean isComplete() {
		return complete;
	}
}
