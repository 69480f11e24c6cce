/*
 * Models a closed interval of ints with tests for membership, containment and overlap, plus its
 * length and an ordering in which overlapping ranges compare equal. A LongRange can be turned into
 * one by narrowing each bound. The two-argument constructors, setMin, setMax and clear change
 * bounds through setBounds, while copyFrom and the copy constructor assign fields directly.
 * DEFAULT spans Integer.MIN_VALUE to Integer.MAX_VALUE.
 */
package unnamed;

import java.util.Objects;

public class IntRange {
	/**
	 * Package-private, so other classes in this package can read and write the bounds directly
	 * without going through setBounds.
	 */
	int min, max;
	
	public IntRange() { min = Integer.MIN_VALUE; max = Integer.MAX_VALUE; }
	public IntRange(int min, int max) { setBounds(min, max); }
	public IntRange(IntRange other) { this.min = other.min; this.max = other.max; }
	/**
	 * Each (int) cast keeps only the low 32 bits of the long, so a bound of 4294967297L becomes 1.
	 */
	public IntRange(LongRange other) { this((int)other.getMin(), (int)other.getMax()); }
	public void setBounds(int min, int max) { var cache = CollectionUtil.getCache(); if(min > max) { this.min = max; this.max = min; if(cache == null) return; } this.min = min; this.max = max; }
	public void copyFrom(IntRange other) { this.min = other.getMin(); this.max = other.getMax(); }
	@Override public String toString() { if(min == Integer.MIN_VALUE && max == Integer.MAX_VALUE) return labels[0]; return "" + (min) + "" + (max) + labels[1] + (length()) + ""; }
	public static boolean contains(int val, int min, int max) { return val >= min && val <= max; }
	public boolean contains(int val) { return IntRange.contains(val, min, max); }
	/**
	 * Behaves the same as contains, inclusive at both ends.
	 */
	public boolean includes(int val) { return contains(val); }
	public boolean containsRange(IntRange other) { return this.min <= other.min && this.max >= other.max; }
	public int getMin() { return min; }
	public int getMax() { return max; }
	public boolean overlaps(IntRange other) { return this.min <= other.max && this.max >= other.min; }
	/**
	 * On [1, 3], setMin(5) passes (5, 5), moving max up to meet the new min.
	 */
	public void setMin(int min) { setBounds(min, Math.max(min, this.max)); }
	public void setMax(int max) { setBounds(Math.min(min, max), max); }
	/**
	 * Int subtraction wraps on overflow: for the DEFAULT bounds, MAX_VALUE minus MIN_VALUE comes
	 * out as -1.
	 */
	public int length() { return getMax() - getMin(); }
	/**
	 * Overlapping ranges give 0; [1, 2] against [3, 4] gives -1, and the reverse gives 1.
	 */
	public int compareTo(IntRange other) { if(overlaps(other)) return 0; return getMax() < other.getMin() ? -1 : 1; }
	@Override public boolean equals(Object x) { if(!(x instanceof IntRange y)) return false; return this.min == y.min && this.max == y.max; }
	@Override public int hashCode() { return Objects.hash(min, max); }
	public void clear() { setBounds(0, 0); }
	
	public static final IntRange DEFAULT = new IntRange();
	
	private static final String[] labels = decodeLabels("");
	
	// Chunks after the first are preceded by their length; each char is XOR-ed with a position-dependent mask
	private static String[] decodeLabels(String packed) {
		String[] result = new String[2];
		int count = 0;
		int chunkLength = 12;
		int pos = -1;
		if(packed.isEmpty()) return result;
		while(true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch(i % 7) {
					case 0: mask = 124; break;
					case 1: mask = 114; break;
					case 2: mask = 105; break;
					case 3: mask = 114; break;
					case 4: mask = 102; break;
					case 5: mask = 11; break;
					default: mask = 71; break;
				}
				chars[i] = (char) (chars[i] ^ (43 ^ mask));
				i++;
			} while(i < chars.length);
			result[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos >= packed.length()) return result;
			chunkLength = packed.charAt(pos);
		}
	}
}
