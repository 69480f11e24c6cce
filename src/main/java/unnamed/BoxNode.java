package unnamed;

/**
 * A scene item drawn as a box in a frame: the box spans (x0, y0, z0) to (x1, y1, z1) in the frame's coordinates, and
 * each of its six faces (-x, +x, -y, +y, -z, +z) may be left open.
 */
public abstract class BoxNode extends Node7 {

	protected Transform frame;
	protected final double[] min = new double[3];
	protected final double[] max = new double[3];
	protected boolean[] faces = { true, true, true, true, true, true };

	protected BoxNode(AppContext3 context, Campaign campaign) {
		super(context, campaign);
	}

	/** Places the box in the frame, from one corner to the opposite one (frame coordinates). */
	public void setBounds(Transform frame, double x0, double y0, double z0, double x1, double y1, double z1) {
		this.frame = frame;
		min[0] = Math.min(x0, x1);
		min[1] = Math.min(y0, y1);
		min[2] = Math.min(z0, z1);
		max[0] = Math.max(x0, x1);
		max[1] = Math.max(y0, y1);
		max[2] = Math.max(z0, z1);
		invalidate();
	}

	/** Which faces are drawn, in the order -x, +x, -y, +y, -z, +z. */
	public void setFaces(boolean[] faces) {
		this.faces = faces.clone();
		invalidate();
	}
}
