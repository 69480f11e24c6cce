/*
 * Keeps a list of intervals and a parallel list of ScriptExpression wrappers, one built per
 * interval with this group as its owner. setIntervals replaces both lists together, toElement
 * turns the wrappers into a SceneNode tree under a root whose NodeData is null, and findIntervals
 * returns the intervals holding a given range. A PropertyBag store and the owning AppContext3 are
 * kept for callers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class IntervalGroup {

	private PropertyBag store = new PropertyBag();

	public PropertyBag getStore() {
		return store;
	}

	/**
	 * Stays null until the first setIntervals call, which is why toElement checks for null.
	 */
	protected ArrayList<ScriptExpression> wrappers = null;

	protected AppContext3 owner;

	public ArrayList<ScriptExpression> getWrappers() {
		return wrappers;
	}

	public AppContext3 getOwner() {
		return owner;
	}

	// support for wrangling
	protected ArrayList<Interval> intervals = new ArrayList<Interval>();


	public ArrayList<Interval> getIntervals() {
		return intervals;
	}

	public IntervalGroup(AppContext3 owner) {
		this.owner = owner;
	}

	public SceneNode toElement() {
		Log.logger.debug(logPrefix);

		String[] strings = Interval.getStringTable();

		SceneNode out = new SceneNode();
		out.setOwner(new NodeData(null));

		if (wrappers != null)
			for (ScriptExpression m : wrappers) {

				SceneNode r = new SceneNode();
				out.addChild(r);

				r.setOwner(new NodeData(m));
			}

		return out;
	}

	private final static String logPrefix;

	static {
		char[] arr = "".toCharArray();
		int j = 0;
		while (j < arr.length) { // the table is empty: the strings stay unset
			int mask;
			switch (j % 7) {
			case 0:
				mask = 110;
				break;
			case 1:
				mask = 29;
				break;
			case 2:
				mask = 45;
				break;
			case 3:
				mask = 39;
				break;
			case 4:
				mask = 52;
				break;
			case 5:
				mask = 97;
				break;
			default:
				mask = 121;
				break;
			}
			arr[j] ^= 28 ^ mask;
			j++;
		}
		logPrefix = new String(arr).intern();
	}

	public void setIntervals(List<Interval> intervals) {

		String[] strings = Interval.getStringTable();

		if (wrappers != null)
			wrappers.clear();

		// The held interval list is cleared in place before copying, so the argument must be a
		// different list from getIntervals() or nothing is copied.
		this.intervals.clear();
		// A fresh wrapper list is made each time; the old one is cleared first, which also empties
		// any reference a caller got from getWrappers.
		this.wrappers = new ArrayList<ScriptExpression>();

		// A null argument leaves the group empty with an empty wrapper list.
		if (intervals != null)
			for (Interval i : intervals) {
				ScriptExpression t = new ScriptExpression(this, i);
				wrappers.add(t);

				this.intervals.add(i);
			}
	}

	public List<Interval> findIntervals(KeyRange item) {

		String[] strings = Interval.getStringTable();

		// A null range gives null rather than an empty list, so callers must check both.
		if (item == null)
			return null;

		List<Interval> out = new ArrayList<Interval>();

		for (int i = 0; i < intervals.size(); i++) {
			Interval k = intervals.get(i);

			// Membership uses equals through contains, so every interval holding an equal range is
			// returned, in list order.
			if (k.getItems().contains(item))
				out.add(k);
		}

		return out;
	}
}
