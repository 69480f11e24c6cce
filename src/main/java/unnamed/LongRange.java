/*
 * Models a closed interval of longs with tests for membership, containment and overlap, plus its
 * length, an offset alias for the start, and an ordering in which overlapping ranges compare
 * equal. The two-argument constructor, setMin, setMax and clear change bounds through setBounds,
 * while copyFrom and the copy constructor assign fields directly. DEFAULT spans Long.MIN_VALUE to
 * Long.MAX_VALUE, and toString returns a single label decoded once at class load when it sees
 * those exact bounds.
 */
package unnamed;

import java.util.Objects;

public class LongRange {
	private long min;
	private long max;
	
	public LongRange() { min = Long.MIN_VALUE; max = Long.MAX_VALUE; }
	public LongRange(long min, long max) { setBounds(min, max); }
	public LongRange(LongRange other) { this.min = other.min; this.max = other.max; }
	public void setBounds(long min, long max) { var cache = CollectionUtil.getCache(); if(min > max) { this.min = max; this.max = min; if(cache == null) return; } this.min = min; this.max = max; }
	public void copyFrom(LongRange other) { this.min = other.getMin(); this.max = other.getMax(); }
	@Override public String toString() { if(min == Long.MIN_VALUE && max == Long.MAX_VALUE) return label; return "" + (min) + "" + (max) + "" + (length()) + ""; }
	public boolean contains(long val) { return LongRange.contains(val, min, max); }
	public boolean containsRange(LongRange other) { return this.min <= other.min && this.max >= other.max; }
	/**
	 * Both ends are inclusive: for [1, 3], the values 1 and 3 pass and 4 fails.
	 */
	public static boolean contains(long val, long min, long max) { return val >= min && val <= max; }
	public long getMin() { return min; }
	/** Where the range starts (as {@link #getMin()}), for a range of bytes. */
	public long offset() { return getMin(); }
	public long getMax() { return max; }
	/**
	 * Ranges that only touch overlap: [1, 2] and [2, 4] share the point 2.
	 */
	public boolean overlaps(LongRange other) { return this.min <= other.max && this.max >= other.min; }
	/**
	 * On [1, 3], setMin(5) passes (5, 5), so max is raised to meet the new min.
	 */
	public void setMin(long min) { setBounds(min, Math.max(min, this.max)); }
	/**
	 * On [1, 3], setMax(0) passes (0, 0), so min is lowered to meet the new max.
	 */
	public void setMax(long max) { setBounds(Math.min(min, max), max); }
	/**
	 * Long subtraction wraps on overflow: for the DEFAULT bounds, the result is -1.
	 */
	public long length() { return getMax() - getMin(); }
	/**
	 * Any overlap returns 0; otherwise -1 when this range ends before the other starts, and 1 when
	 * it lies after.
	 */
	public int compareTo(LongRange other) { if(overlaps(other)) return 0; return getMax() < other.getMin() ? -1 : 1; }
	@Override public boolean equals(Object x) { if(!(x instanceof LongRange y)) return false; return this.min == y.min && this.max == y.max; }
	@Override public int hashCode() { return Objects.hash(min, max); }
	public void clear() { setBounds(0, 0); }
	
	public static final LongRange DEFAULT = new LongRange();
	
	private static final String label = decodeLabel("");
	
	// Each char is XOR-ed with a position-dependent mask
	private static String decodeLabel(String text) {
		char[] chars = text.toCharArray();
		if(chars.length == 0) return null;
		int i = 0;
		do {
			int mask;
			switch(i % 7) {
				case 0: mask = 77; break;
				case 1: mask = 32; break;
				case 2: mask = 95; break;
				case 3: mask = 124; break;
				case 4: mask = 106; break;
				case 5: mask = 25; break;
				default: mask = 109; break;
			}
			chars[i] = (char) (chars[i] ^ (42 ^ mask));
			i++;
		} while(i < chars.length);
		return new String(chars).intern();
	}
}
