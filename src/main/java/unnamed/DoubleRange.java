/*
 * Models a closed interval of doubles with tests for membership, containment and overlap, plus its
 * center, its length and an ordering in which overlapping ranges compare equal. The two-argument
 * constructor, setMin, setMax and clear all change the bounds through setBounds, while copyFrom
 * and the copy constructor assign the fields directly. The shared DEFAULT instance comes from the
 * no-argument constructor, and toString reads a label table that is decoded once when the class
 * loads.
 */
package unnamed;

import java.util.Objects;

public class DoubleRange {
    private double min;
    private double max;

    public DoubleRange() {
        min = Double.MIN_VALUE;
        max = Double.MAX_VALUE;
    }

    public DoubleRange(double min, double max) {
        setBounds(min, max);
    }

    public DoubleRange(DoubleRange other) {
        min = other.min;
        max = other.max;
    }

    public void setBounds(double min, double max) {
        int[] cache = CollectionUtil.getCache();
        if (min > max) {
            this.min = max;
            this.max = min;

            if (cache == null)
                return;
        }

        this.min = min;
        this.max = max;
    }

    public void copyFrom(DoubleRange other) {
        this.min = other.getMin();
        this.max = other.getMax();
    }

    @Override
    public String toString() {
        if (min == Double.MIN_VALUE && max == Double.MAX_VALUE)
            return labels[0];
        return "" + (min) + "" + (max) + labels[1] + (length()) + "";
    }

    /**
     * Both ends are inclusive: for [1, 3], the values 1 and 3 are contained and 3.5 is not.
     */
    public static boolean contains(double value, double min, double max) {
        return value >= min && value <= max;
    }

    public boolean contains(double value) {
        return DoubleRange.contains(value, min, max);
    }

    public boolean containsRange(DoubleRange other) {
        return this.min <= other.min && this.max >= other.max;
    }

    public double getMin() {
        return this.min;
    }

    public double getMax() {
        return this.max;
    }

    /**
     * Ranges that only touch still overlap: [1, 2] and [2, 4] share the point 2, so this returns
     * true.
     */
    public boolean overlaps(DoubleRange other) {
        return this.min <= other.max && this.max >= other.min;
    }

    /**
     * Raising min above max drags max along with it: on [1, 3], setMin(5) passes (5, 5), which
     * leaves a zero-length range at 5.
     */
    public void setMin(double min) {
        setBounds(min, Math.max(min, this.max));
    }

    /**
     * Lowering max below min drags min down with it: on [1, 3], setMax(0) passes (0, 0).
     */
    public void setMax(double max) {
        setBounds(Math.min(min, max), max);
    }

    public double center() {
        return (getMin() + getMax()) * 0.5;
    }

    public double length() {
        return getMax() - getMin();
    }

    /**
     * Any overlap returns 0, so [1, 3] against [2, 5] gives 0. [1, 2] against [3, 4] gives -1
     * because 2 < 3, and the reverse call gives 1.
     */
    public int compareTo(DoubleRange other) {
        if (overlaps(other))
            return 0;
        return getMax() < other.getMin() ? -1 : 1;
    }

    @Override
    public boolean equals(Object x) {
        // Compares both bounds with exact ==, and hashCode hashes the same two fields, so equal
        // ranges share a hash.
        if (!(x instanceof DoubleRange y)) return false;
        return this.min == y.min && this.max == y.max;
    }

    @Override
    public int hashCode() {
        return Objects.hash(min, max);
    }

    public void clear() {
        setBounds(0, 0);
    }

    public static final DoubleRange DEFAULT = new DoubleRange();

    private static final String[] labels = decodeLabels("");

    // Chunks after the first are preceded by their length; each char is XOR-ed with a position-dependent mask
    private static String[] decodeLabels(String packed) {
        String[] result = new String[2];
        if (packed.isEmpty()) return result; // the table is empty: the labels stay unset
        int count = 0;
        int chunkLength = 12;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: mask = 113; break;
                    case 1: mask = 105; break;
                    case 2: mask = 30; break;
                    case 3: mask = 116; break;
                    case 4: mask = 19; break;
                    case 5: mask = 66; break;
                    default: mask = 40; break;
                }
                chars[i] = (char) (chars[i] ^ (123 ^ mask));
                i++;
            } while (i < chars.length);
            result[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= packed.length())
                return result;
            chunkLength = packed.charAt(pos);
        }
    }
}
