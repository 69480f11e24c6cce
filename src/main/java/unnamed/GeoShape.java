/*
 * Wraps the result of PolygonGeometry.encodeShape for a list of shapes or points: a header
 * Transform, a BoundingBox2 index table, an int index array, packed data and an optional Polygon,
 * all read from the returned map under the keys in STRINGS. The constructor stops at the first
 * missing piece, so a partly filled instance is possible and isValid decides whether it is usable.
 * Every accessor checks isValid and passes data, indices and the ascending flag to a
 * PolygonGeometry reader, returning 0 or null when the shape is not valid. The static helpers
 * build a non-ascending instance and write it to a buffer only if it is valid.
 */
package unnamed;

import geometry.Mesh;

import java.awt.Polygon;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class GeoShape implements GeoShapeContract {
    /**
     * Set to true by the static initializer; the two-argument constructor uses it as the
     * wrapBoundaryWithLine flag.
     */
    public static boolean enabled;

    private Transform header;

    private BoundingBox2 index;

    /**
     * Starts as four zeros so that accessors on an early-exit instance never see a null index
     * array.
     */
    private int[] indices;
    private Object data;

    private Polygon polygon;

    /**
     * Holds the returnEmpty argument and is passed to every PolygonGeometry reader.
     */
    private boolean ascending;

    private static final String[] STRINGS;

    // Decodes the keys used to read the encoded shape map.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int partLength = 11;
        int pos = -1;
        outer:
        while (true) {
            if (encoded.isEmpty()) { STRINGS = decoded; enabled = true; break; } // the table is empty: the strings stay unset
            int key = 100;
            String part = encoded.substring(++pos, pos + partLength);
            boolean secondSection = false;
            while (true) {
                char[] chars = part.toCharArray();
                int j = 0;
                do {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 46;
                            break;
                        case 1:
                            mask = 125;
                            break;
                        case 2:
                            mask = 35;
                            break;
                        case 3:
                            mask = 90;
                            break;
                        case 4:
                            mask = 108;
                            break;
                        case 5:
                            mask = 49;
                            break;
                        default:
                            mask = 73;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                    j++;
                } while (j < chars.length);
                decoded[count++] = new String(chars).intern();
                if ((pos += partLength) < length) {
                    partLength = encoded.charAt(pos);
                    if (!secondSection) {
                        continue outer;
                    }
                } else if (secondSection) {
                    STRINGS = decoded;
                    enabled = true;
                    break outer;
                } else {
                    encoded = "";
                    length = encoded.length();
                    partLength = 9;
                    pos = -1;
                }
                key = 25;
                part = encoded.substring(++pos, pos + partLength);
                secondSection = true;
            }
        }
    }

    public static boolean readFrom(ByteBuffer buffer,
                                   List<Mesh> shape) {
        GeoShape w = new GeoShape(shape, false);
        // && short-circuits, so an invalid shape writes nothing to the buffer and returns false.
        return w.isValid() && w.writeTo(buffer);
    }

    /** Puts the shape of the outline through the points into the buffer (see {@link #writeTo(ByteBuffer)}). */
    public static boolean writeTo(ByteBuffer buffer,
                                  List<?> points) {
        GeoShape w = new GeoShape(points, false);
        return w.isValid() && w.writeTo(buffer);
    }

    public GeoShape(List<?> shape,
                    boolean returnEmpty) {
        this(shape, returnEmpty, GeoShape.enabled);
    }

    public GeoShape(List<?> shape,
                    boolean returnEmpty,
                    boolean wrapBoundaryWithLine) {
        // The local shadows the static field and holds the result of PolygonUtils.isDisabled,
        // which decides the data type below.
        boolean enabled = PolygonUtils.isDisabled();

        this.indices = new int[4];
        // A null or empty list leaves header, index and data null, so isValid is false.
        if (CollectionUtil.isNullOrEmpty((Collection<?>) shape))
            return;

        this.ascending = returnEmpty;

        Map<String, Object> results = PolygonGeometry.encodeShape(shape, this.ascending, wrapBoundaryWithLine);
        // A null map is handled like a missing header, and construction stops there.
        this.header = results != null ? (Transform) results.get(STRINGS[4]) : null;
        if (this.header == null)
            return;

        this.index = (BoundingBox2) results.get(STRINGS[5]);
        // An invalid index table stops construction before indices, data or polygon are set.
        if (!BoundingBox2.isValid(index))
            return;
        this.indices = (int[]) results.get(STRINGS[1]);
        if (this.ascending) {
            // When ascending, the byte data is kept only if the local flag is true; otherwise the
            // float data replaces it.
            this.data = (byte[]) results.get(STRINGS[2]);
            if (!enabled)
                this.data = (float[]) results.get(STRINGS[0]);
        } else
            this.data = (float[]) results.get(STRINGS[0]);

        // May be null; contains then falls back to containsPoint.
        this.polygon = (Polygon) results.get(STRINGS[3]);
    }

    @Override
    public Transform getHeader() {
        return header;
    }

    @Override
    public BoundingBox2 getIndexTable() {
        return index;
    }

    @Override
    public boolean isValid() {
        // polygon and indices are not checked, so a shape with no polygon can still be valid.
        return BoundingBox2.isValid(index)
                && header != null && data != null;
    }

    @Override
    public boolean contains(double x,
                            double y) {
        // Coordinates are scaled by 10e3, which is 10,000, before the polygon test: the point
        // (0.25, 0.5) is tested as (2500, 5000).
        return polygon != null ?
                polygon.contains(x * 10e3, y * 10e3) :
                containsPoint(x, y);
    }

    @Override
    public double distance(double x,
                           double y) {
        // Delegates without the isValid check that the other accessors use.
        return computeDistance(x, y);
    }

    @Override
    public boolean isReady() {
        return checkReady();
    }

    @Override
    public int getCount() {
        // An invalid shape reports 0 points, so loops over getCount do nothing.
        return isValid() ?
                PolygonGeometry.readCount(data, ascending) : 0;
    }

    @Override
    public float getLevel(int n) {
        // Only the point readers also get the polygon; the direction and edge readers use data and
        // indices alone.
        return isValid() ?
                PolygonGeometry.getPointX(n, data, indices, ascending, polygon) : 0;
    }

    @Override
    public float getMaxLevel(int n) {
        return isValid() ?
                PolygonGeometry.getPointY(n, data, indices, ascending, polygon) : 0;
    }

    @Override
    public float getSum(int n) {
        return isValid() ?
                PolygonGeometry.getDirectionX(n, data, indices, ascending) : 0;
    }

    @Override
    public float getAverage(int n) {
        return isValid() ?
                PolygonGeometry.getDirectionY(n, data, indices, ascending) : 0;
    }

    @Override
    public float getVariance(int n) {
        return isValid() ?
                PolygonGeometry.getEdgeLength(n, data, indices, ascending) : 0;
    }

    @Override
    public float getMinimum() {
        return isValid() ?
                PolygonGeometry.getStartX(data, indices, ascending) : 0;
    }

    @Override
    public float getMaximum() {
        return isValid() ?
                PolygonGeometry.getStartY(data, indices, ascending) : 0;
    }

    @Override
    public float getMedian() {
        return isValid() ?
                PolygonGeometry.getEndX(data, indices, ascending) : 0;
    }

    @Override
    public float getStdDev() {
        return isValid() ?
                PolygonGeometry.getEndY(data, indices, ascending) : 0;
    }

    @Override
    public List<Integer> getRanks() {
        // Unlike the numeric accessors, this returns null, not an empty list, for an invalid
        // shape.
        return isValid() ?
                PolygonGeometry.readIndices(data, indices, ascending) : null;
    }


}
