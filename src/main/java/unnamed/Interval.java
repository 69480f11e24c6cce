/*
 * Holds one time span (start and end as Calendar values) together with the KeyRange objects that
 * produced it, plus a label, a description and a flag. The static findIntersections sweeps a list
 * of ranges in list order and builds a two-range Interval for each pairing it finds, cut to the
 * earlier end. The draw method hands painting to each range and records every painted match in the
 * shared PaintState. The describe method and findIntersections both read text from the class-wide
 * labels array filled by the static block.
 */
package unnamed;

import annotations.Exported;
import geom.Point3;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Represents a key interval, based on the objects picked up
 */
public class Interval {


	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	private String label = "";

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	private boolean flag = false;

	public Object evaluate(String name) {
		// Resolution is done by Cache.lookup with this interval as the target, so any named
		// property it supports can be read.
		return Cache.lookup(name, this);
	}

	@Exported
	public Object evaluateText(String name) {
		Object out = this.evaluate(name);

		// A missing value becomes an empty string, so callers of evaluateText never receive null.
		if (out == null)
			return new String("");
		else
			return out.toString();
	}

	private String description = "";

	@Exported
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getKind() {
		return "";
	}

	/**
	 * The starting date
	 */
	private Calendar startTime;

	public Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	/**
	 * THe ending date
	 */
	private Calendar endTime;

	public Calendar getEndTime() {
		return endTime;
	}

	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}

	public String formatStart(String fmt) {
		return DateUtils.formatDateWith(this.startTime.getTime(), fmt);
	}

	public String formatEnd(String fmt) {
		return DateUtils.formatDateWith(this.endTime.getTime(), fmt);
	}

	/**
	 * Helper function, retrieves the duration of an interval, in days
	 *
	 * @return the duration in days
	 */
	public double getDurationDays() {

		long time1 = this.startTime.getTimeInMillis();
		long time2 = this.endTime.getTimeInMillis();

		// Integer division drops partial minutes before converting, so 59,999 ms counts as 0
		// minutes; both times must be set or this throws.
		long out = ((time2 - time1) / 60000); // to minutes

		// For example, a span of 90,000,000 ms is 1500 minutes, and 1500 / 1440 gives about 1.0417
		// days.
		return out / (double) MINUTES_PER_DAY;
	}

	/**
	 * Returns the duration in days as text
	 *
	 * @return the duration text
	 */
	public String getDurationText() {
		return this.getDurationDays() + "";
	}

	public String getDurationLabel() {
		// The cast truncates the fractional day, so 1.9 days is passed on as 1.
		return TimeUtil.formatDuration((long) this.getDurationDays());
	}

	private static final int MINUTES_PER_DAY = 60 * 24;
	private static final int SECONDS_PER_DAY = 60 * 60 * 24;

	/**
	 * the ranges that make up this interval
	 */
	private ArrayList<KeyRange> items = new ArrayList<KeyRange>();

	public ArrayList<KeyRange> getItems() {
		return items;
	}

	@Exported
	public String getFirstItemName() {
		// With fewer than one range this returns an empty string instead of failing on get(0); the
		// second-item getters need two ranges.
		return items == null || items.size() < 1 ? "" :
				items.get(0).getSourceName();
	}

	@Exported
	public String getSecondItemName() {
		return items == null || items.size() < 2 ? "" :
				items.get(1).getSourceName();
	}

	@Exported
	public String getFirstItemOwnerName() {
		return items == null || items.size() < 1 ? "" :
				items.get(0).getShape().getSourceName();
	}

	@Exported
	public String getSecondItemOwnerName() {
		return items == null || items.size() < 2 ? "" :
				items.get(1).getShape().getSourceName();
	}

	/**
	 * Adds a range to this interval, but first checks it's not already inside
	 *
	 * @param k the range to add
	 */
	public boolean addItem(KeyRange k) {
		// contains relies on equals, so an equal range already present is rejected and false tells
		// the caller nothing changed.
		if (items.contains(k))
			return false;

		items.add(k);
		return true;
	}

	public boolean removeItem(KeyRange k) {
		if (!items.contains(k))
			return false;

		// Only the first equal element is removed; false is returned when the range was absent.
		items.remove(k);
		return true;
	}

	/**
	 * Static, so one table is shared by every Interval and read by several methods as a switch.
	 */
	private static String[] stringTable;

	public static void setStringTable(String[] stringTable) {
		Interval.stringTable = stringTable;
	}

	public static String[] getStringTable() {
		return stringTable;
	}

	public boolean draw(
			boolean selected,
			Point3 l,
			Graphics2D g,
			Calendar date,
			Schedule dates,
			PaintState state,
			int debugLimit /** use for test + debugging */
	) {
		String[] dummy = getStringTable();

		boolean found = false;
		for (int z = 0; z < items.size(); z++) {
			// Each range gets this interval's own start and end, so painting is clipped to the
			// interval rather than to the range's own times.
			boolean paint = items.get(z).paintKeyRange(
					selected, l, g, this, state, date, dates, debugLimit, this.startTime, this.endTime);

			if (paint) {
				found = true;

				ArrayList<Interval> matches = state.matches;

				// The match list is created lazily the first time any interval paints, and is
				// stored back so later intervals append to it.
				if (matches == null) {
					matches = new ArrayList();
					state.matches = matches;
				}

				// Added once per painted range, so an interval with two painted ranges appears
				// twice in the list.
				matches.add(this);
			}
		}

		return found;
	}

	static private final String[] labels;

	static {
		// Class loading resets the shared table to null, so getStringTable returns null until
		// setStringTable is called.
		setStringTable(null);
		String[] buf = new String[15];
		int pos = 0;
		String encoded = "";
		int key = 4;
		int mtp = 114;
		boolean secondPart = false;
		int i = -1;
		while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
			i++;
			char[] arr = encoded.substring(i, i + key).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 62;
					break;
				case 1:
					mask = 107;
					break;
				case 2:
					mask = 58;
					break;
				case 3:
					mask = 78;
					break;
				case 4:
					mask = 72;
					break;
				case 5:
					mask = 48;
					break;
				default:
					mask = 28;
					break;
				}
				// Each character is XORed with mtp combined with one of seven masks chosen by
				// position modulo 7.
				arr[j] ^= mtp ^ mask;
				j++;
			} while (j < arr.length);
			buf[pos++] = new String(arr).intern();
			// each chunk is preceded by its length
			if ((i += key) < encoded.length()) {
				// The character after a chunk gives the next chunk's length; when the first block
				// ends, decoding switches once to a second block with new key and mtp values.
				key = encoded.charAt(i);
			} else if (!secondPart) {
				// continue with the second encoded block
				secondPart = true;
				encoded = "";
				key = 30;
				mtp = 33;
				i = -1;
			} else {
				break;
			}
		}
		labels = buf;
	}

	public String describe() {
		String dummy[] = getStringTable();

		// Text is assembled by placing description, item names, formatted times and duration
		// between entries of labels; labels[4] and labels[12] serve as the date format patterns.
		String out = labels[5] + description + labels[14];

		out += labels[10];
		out += labels[8] + getFirstItemName() + labels[0];
		out += labels[6] + getSecondItemName() + labels[9];

		out += labels[13];

		out += labels[1];
		out += labels[2] + DateUtils.formatDateWith(this.startTime.getTime(), labels[4]) + labels[3] +
				DateUtils.formatDateWith(this.endTime.getTime(), labels[12]) + labels[9];
		double days = getDurationDays();
		out += labels[7] + days + labels[9];

		// When a string table is set, each call toggles the global Flags4 flag.
		if (dummy != null)
			Flags4.setFlag(!Flags4.isFlag());

		return out;

	}

	/**
	 * Finds the overlapping intervals of the given ranges
	 *
	 * @return the overlaps found
	 */
	public static List<Interval> findIntersections(List<KeyRange> items) {

		List<Interval> out = new ArrayList<Interval>();

		String[] dummy = getStringTable();

		List<KeyRange> currentRanges = new ArrayList<KeyRange>();

		// Ranges are taken in list order with no sorting here; each new range is compared with
		// every range still held in currentRanges.
		for (int i = 0; i < items.size(); i++) {
			KeyRange k = items.get(i);

			if (k == null || k.getStartTime() == null)
				continue;

			long time = k.getStartTime().getTimeInMillis();

			List<KeyRange> removeItems = new ArrayList<KeyRange>();
			for (KeyRange z : currentRanges) {
				// A held range whose end precedes the new start is dropped after this pass; with a
				// null string table it is only dropped and not paired.
				if (time > z.getEndTime().getTimeInMillis()) {
					removeItems.add(z);
					if (dummy == null)
						continue;
				}

				/// assume that we are syncing two intervals
				Interval q = new Interval();

				// Both ranges are marked flipped once they take part in any pairing.
				k.setFlipped(true);
				z.setFlipped(true);

				q.addItem(k);
				q.addItem(z);

				// uses the start of the second item
				q.setStartTime(k.getStartTime());

				// The overlap ends at the earlier end: z 10:00–11:00 and k 10:30–12:00 give
				// 10:30–11:00.
				long a = Math.min(
						z.getEndTime().getTimeInMillis(),
						k.getEndTime().getTimeInMillis());

				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(a);
				q.setEndTime(c);

				out.add(q);
			}

			for (KeyRange d : removeItems)
				currentRanges.remove(d);

			currentRanges.add(k);
		}

		int countId = 0;
		// use compact id instead of ranges IDs

		// copy the description
		for (Interval i : out) {
			// Descriptions are numbered 0, 1, 2 in the order the overlaps were found.
			i.setDescription(labels[11] + countId++ + "");
		}

		return out;
	}

}
