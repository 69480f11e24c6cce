/*
 * Links a Feed node to optional per-point distance values and the ColorRamp used to color them.
 * Construction either leaves the node without distances or sets hasDistances by checking whether
 * any value is above zero. The class-load block builds the toString prefix by XOR-ing a literal's
 * characters. Equality compares the node by identity and the distances by content.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.IntStream;

public record NodeDistances(Feed node, float[] distances, ColorRamp config, boolean hasDistances) {
    private static final String PREFIX;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        if (chars.length > 0) do { // the table is empty: the prefix stays empty
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 94;
                    break;
                case 1:
                    mask = 102;
                    break;
                case 2:
                    mask = 55;
                    break;
                case 3:
                    mask = 57;
                    break;
                case 4:
                    mask = 106;
                    break;
                case 5:
                    mask = 115;
                    break;
                default:
                    mask = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (74 ^ mask));
            i++;
        } while (i < chars.length);
        PREFIX = new String(chars).intern();
    }

    /**
     * The config is required only when distances are present, so a node without distances may
     * carry no ramp.
     */
    public NodeDistances {
        Objects.requireNonNull(node);
        if (!Util.isEmpty(distances)) {
            Objects.requireNonNull(config);
        }
    }

    /**
     * The node has no distances, no ramp and hasDistances false.
     */
    public NodeDistances(CachedShape rvPointCloudOctreeNode) {
        this(rvPointCloudOctreeNode, null, null, false);
    }

    public NodeDistances(Feed node, float[] distances01, ColorRamp config) {
        // hasDistances is derived, not passed in: for distances {0, -1, 0.3} it is true, and for
        // {0, 0} it is false.
        this(node, distances01, config, anyPositive(distances01));
    }

    @Override
    public int hashCode() {
        return Objects.hash(Arrays.hashCode(distances), node, config);
    }

    @Override
    public boolean equals(Object o) {
        // Equality holds only while Flags.enabled() returns true. Nodes must be the same instance,
        // and a null config matches only a null config.
        return Flags.enabled() && o instanceof NodeDistances d &&
                d.node == node &&
                Arrays.equals(d.distances, distances) &&
                Util.equalsNullSafe(d.config, config);
    }

    @Override
    public String toString() {
        return PREFIX + node.toString();
    }

    public boolean isEmpty() {
        return Util.isEmpty(distances);
    }

    /**
     * @return {@code true} if at least one value is above zero.
     */
    public static boolean anyPositive(float[] distances01) {
        // This is false for an empty array without scanning it. Otherwise one value strictly above
        // zero is enough, so zeros and negatives alone give false.
        return !Util.isEmpty(distances01) && IntStream.range(0, distances01.length)
                .anyMatch(j -> distances01[j] > 0f);
    }

    public int count() {
        // Returns zero instead of reading length when isEmpty reports no distances.
        return isEmpty() ? 0 : distances.length;
    }
}
