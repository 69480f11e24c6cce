package unnamed;

import geom.DoublePoint3;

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
}
