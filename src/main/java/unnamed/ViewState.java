package unnamed;

import geom.DoublePoint3;

/**
 * A pick request of a view, as {@link PickDispatcher#dispatchRequest} applies it: the element and
 * event, the picked point, and how the pick is applied.
 */
public class ViewState {

	public Archive archive;
	public Candidate2 event;
	public boolean dist;
	public boolean isNew;
	/**
	 * The only flag that starts true; all the other flags start false.
	 */
	public boolean select = true;
	public boolean uix;
	public boolean propagate;
	public boolean forceUnlock;
	public boolean add;
	/** the view point (x, y) of the pick, or null */
	public int[] pointer;
	public Object originPanel;
	public boolean fixatePatch;
	public String mobilitySigma;

	/**
	 * Stays null until setPoint is called; hasPoint reports exactly that.
	 */
	private DoublePoint3 point;

	public ViewState(Archive archive, Candidate2 event) {
		this.archive = archive;
		this.event = event;
		// Without an event, pointer stays null.
		if (event != null)
			this.pointer = new int[] { event.x, event.y };
	}

	public DoublePoint3 getPoint() { return point; }

	public void setPoint(DoublePoint3 point) { this.point = point; }

	public boolean hasPoint() { return point != null; }
}
