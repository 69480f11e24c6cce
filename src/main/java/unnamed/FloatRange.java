/*
 * Models a closed interval of floats with tests for membership, containment and overlap, plus its
 * center, its length, an intersection and an ordering in which overlapping ranges compare equal.
 * The two-argument constructor, setMin, setMax, clear and intersect all change bounds through
 * setBounds, while copyFrom and the copy constructor assign the fields directly. DEFAULT is built
 * by the no-argument constructor, and toString reads a label table that is decoded once when the
 * class loads.
 */
package unnamed;

import java.util.Objects;

public class FloatRange {
    private float min;
    private float max;

    public FloatRange() {
        min = Float.MIN_VALUE;
        max = Float.MAX_VALUE;
    }

    public FloatRange(float min, float max) {
        setBounds(min, max);
    }

    public FloatRange(FloatRange range) {
        min = range.min;
        max = range.max;
    }

    public void setBounds(float min, float max) {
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

    public void copyFrom(FloatRange other) {
        this.min = other.getMin();
        this.max = other.getMax();
    }

    @Override
    public String toString() {
        if (min == Float.MIN_VALUE && max == Float.MAX_VALUE)
            return labels[1];
        return "" + (min) + "" + (max) + labels[0] + (length()) + "";
    }

    /**
     * Both ends are inclusive: for [1, 3], the values 1 and 3 pass and 3.5 fails.
     */
    public static boolean contains(float value, float min, float max) {
        return value >= min && value <= max;
    }

    public boolean contains(float value) {
        return FloatRange.contains(value, min, max);
    }

    public boolean containsRange(FloatRange other) {
        return this.min <= other.min && this.max >= other.max;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    /**
     * Touching counts as overlap: [1, 2] and [2, 4] share the point 2.
     */
    public boolean overlaps(FloatRange other) {
        return this.min <= other.max && this.max >= other.min;
    }

    /**
     * Pushing min past max drags max along with it: on [1, 3], setMin(5) passes (5, 5).
     */
    public void setMin(float min) {
        setBounds(min, Math.max(min, this.max));
    }

    /**
     * Pulling max below min drags min down with it: on [1, 3], setMax(0) passes (0, 0).
     */
    public void setMax(float max) {
        setBounds(Math.min(min, max), max);
    }

    public float center() {
        return (getMin() + getMax()) * 0.5f;
    }

    public float length() {
        return getMax() - getMin();
    }

    /**
     * Returns 0 for any overlap. Otherwise the sign tells which side this range lies on: [1, 2]
     * against [3, 4] gives -1.
     */
    public int compareTo(FloatRange other) {
        if (overlaps(other))
            return 0;
        return getMax() < other.getMin() ? -1 : 1;
    }

    /**
     * Clips a fresh range to both this range and (min, max): on [0, 10], intersect(2, 20) gives
     * [2, 10]. setMin runs before setMax, so disjoint inputs collapse to one point. On [0, 10],
     * intersect(12, 20) first sets [12, MAX_VALUE], then setMax(10) passes (10, 10), leaving a
     * zero-length range at 10.
     */
    public FloatRange intersect(float min, float max) {
        FloatRange range = new FloatRange();
        range.setMin(Math.max(min, getMin()));
        range.setMax(Math.min(max, getMax()));
        return range;
    }

    @Override
    public boolean equals(Object x) {
        // Compares both bounds with exact ==, matching the two fields that hashCode hashes.
        if (!(x instanceof FloatRange y)) return false;
        return this.min == y.min && this.max == y.max;
    }

    @Override
    public int hashCode() {
        return Objects.hash(min, max);
    }

    public void clear() {
        setBounds(0, 0);
    }

    public static final FloatRange DEFAULT = new FloatRange();

    private static final String[] labels = decodeLabels("");

    // Chunks after the first are preceded by their length; each char is XOR-ed with a position-dependent mask
    private static String[] decodeLabels(String packed) {
        String[] result = new String[2];
        int count = 0;
        int chunkLength = 3;
        int pos = -1;
        if (packed.isEmpty()) return result; // the table is empty: the strings stay unset
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: mask = 38; break;
                    case 1: mask = 125; break;
                    case 2: mask = 66; break;
                    case 3: mask = 69; break;
                    case 4: mask = 8; break;
                    case 5: mask = 42; break;
                    default: mask = 67; break;
                }
                chars[i] = (char) (chars[i] ^ (88 ^ mask));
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
