/*
 * Builds a Java 3D PointArray from a stream of point states. Each point's coordinates, RGB bytes
 * and alpha are packed into arrays, with optional index and branch-height channels, while a
 * BoundingBox2 grows to the points' bounds. The arrays come from static concurrent pools shared by
 * all builders and return to them after use. The arrays are turned into geometry only when enough
 * points arrive and caching mode is off. loadAttributes can later overwrite vertex attribute 1
 * with per-node distances.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Stream;

import geom.Attribute;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.PointArray;

public class PointArrayBuilder
{
    private static final int DEFAULT_BUFFER_CAP = 3000;
    private static final String DEFAULT_NAME;

    /**
     * Holds the built PointArray, or null when the stream had too few points or buffer caching
     * mode is on.
     */
    public Geometry geometry = null;
    public Attribute[] attributes = null;
    /**
     * True when extra data was given to the constructor, however many points arrived.
     */
    public Boolean hasData = null;
    public Integer count = null;
    public int vertexCount = 0;
    /**
     * Bounds of every point the constructor saw, grown point by point.
     */
    public BoundingBox2 sink = null;
    public boolean ready = true;

    /**
     * Static lock-free queues, so every builder on every thread draws from the same pools.
     */
    static final Queue<float[]> FLOAT_POOL_REF;
    static final Queue<byte[]> bytePool;                      // Small object pooling...
    private static final int UNUSED_ZERO = 0, MODE_OFF = 0, MODE_ONE = 1, MODE_TWO = 2, MODE_THREE = 3, MODE_FOUR = 4;
    private static boolean pooling;
    private static boolean retainPool;
    private static int poolMissLimit;

    private String name;

    public boolean hasGeometry()
    {
        return (geometry != null);
    }

    static float[] acquireFloats(int size)
    {
        // Without the fallback code the pool is polled once before the limit is checked
        boolean checkLimit = (CloudUtils.getFallbackCode() != MODE_OFF);
        int missCount = 0;

        // The loop stops at the first pooled array that is big enough, when the pool runs dry, or
        // after poolMissLimit undersized arrays with pooling on; with pooling off at most the
        // first unchecked pass runs.
        while (!checkLimit || (pooling && missCount < poolMissLimit))
        {
            final float[] freeBuffer = FLOAT_POOL_REF.poll();
            if (freeBuffer == null)
                break;

            // A pooled array may be longer than requested and still hold earlier contents; callers
            // write only the prefix they need.
            if (freeBuffer.length >= size)
                return freeBuffer;

            // Undersized arrays go back to the tail of the queue when retainPool is set and are
            // dropped otherwise.
            if (retainPool)
                FLOAT_POOL_REF.offer(freeBuffer);

            missCount++;
            checkLimit = true;
        }

        // New arrays get the next power of two strictly above size: 9000 gives highestOneBit 8192
        // and a length of 16384, 4096 gives 8192, and 0 gives an empty array; a size of 2^30 or
        // more makes the shift produce a negative length.
        return new float[Integer.highestOneBit(size) << 1];
    }

    static byte[] acquireBytes(int size)
    {
        // Without the fallback code the pool is polled once before the limit is checked
        boolean checkLimit = (CloudUtils.getFallbackCode() != MODE_OFF);
        int missCount = 0;

        // Same polling, retention and sizing rules as acquireFloats, applied to the byte pool.
        while (!checkLimit || (pooling && missCount < poolMissLimit))
        {
            final byte[] freeBuffer = bytePool.poll();
            if (freeBuffer == null)
                break;

            if (freeBuffer.length >= size)
                return freeBuffer;

            if (retainPool)
                bytePool.offer(freeBuffer);

            missCount++;
            checkLimit = true;
        }

        return new byte[Integer.highestOneBit(size) << 1];
    }

    public static void configurePools(boolean forTempCoords, int poolMissCapacity, boolean forPerFrameArrays, boolean unused)
    {
        pooling = forTempCoords;
        poolMissLimit = poolMissCapacity;
        retainPool = forPerFrameArrays;
        // Turning pooling off also empties both pools; retainPool affects only arrays polled
        // later.
        if (!pooling)
        {
            bytePool.clear();
            FLOAT_POOL_REF.clear();
        }
    }

    public PointArrayBuilder(Stream<PointState> itemData, int DEFAULT_BUFFER_CAP, float[] extraData, boolean indices, boolean branchHeight, int minimumCount)
    {
        final boolean cacheBuffersEnabled = (CloudUtils.getMode() != MODE_OFF);
        final float[] coords, alpha;
        final byte[] colors;
        final float[] indices2, branchHeights;
        final FloatBuffer coordBuffer, indicesBuffer, branchHeightBufer;
        final ByteBuffer colorBuffer;
        final AtomicInteger counter;
        final int total;

        attributes = null;
        hasData = false;
        count = -1;
        vertexCount = 0;
        sink = new BoundingBox2();
        counter = new AtomicInteger(0);
        // The DEFAULT_BUFFER_CAP parameter hides the class constant, so the caller's value sizes
        // the buffers: three floats and three bytes per point and one alpha each, with pooled
        // arrays possibly larger.
        coords = acquireFloats(3 * DEFAULT_BUFFER_CAP);
        colors = acquireBytes(3 * DEFAULT_BUFFER_CAP);
        alpha = acquireFloats(DEFAULT_BUFFER_CAP);
        // Index and branch-height arrays are exactly the given capacity, so with those options on,
        // a stream with more points than that overflows their buffers.
        indices2 = (indices ? new float[DEFAULT_BUFFER_CAP] : null);
        branchHeights = (branchHeight ? new float[DEFAULT_BUFFER_CAP] : null);
        coordBuffer = FloatBuffer.wrap(coords);
        indicesBuffer = (indices ? FloatBuffer.wrap(indices2) : null);
        branchHeightBufer = (branchHeight ? FloatBuffer.wrap(branchHeights) : null);
        colorBuffer = ByteBuffer.wrap(colors);
        FloatBuffer alphaBuffer = FloatBuffer.wrap(alpha);
        Consumer<PointState> processor = i -> {
            sink.add(i.getPoint3d());
            final int color = i.getColor();
            // Colours are read as 0xRRGGBB, so 0x336699 yields the bytes 0x33, 0x66 and 0x99 in
            // that order.
            colorBuffer.put((byte) (color >> 16 & 0xFF));
            colorBuffer.put((byte) (color >> 8 & 0xFF));
            colorBuffer.put((byte) (color >> 0 & 0xFF));
            coordBuffer.put(i.getFloatX()).put(i.getFloatY()).put(i.getFloatZ());
            alphaBuffer.put(i.getAlpha());
            if (indices)
            {
                // The index is stored as raw int bits inside a float, so index 1 becomes the float
                // with bit pattern 0x00000001; readers must reinterpret the bits instead of using
                // the value.
                indicesBuffer.put(Float.intBitsToFloat(i.getIndex()));
            }
            if (branchHeight)
            {
                // The first data value is truncated to int and stored the same bit-preserving way.
                branchHeightBufer.put(Float.intBitsToFloat((int) i.getDataAt(0)));
            }
        };

        // sequential keeps the buffers filled in stream order, and peek counts each element on its
        // way to the processor.
        itemData.sequential().peek(i -> counter.incrementAndGet()).forEach(processor);
        total = counter.get();

        // Only strictly more points than minimumCount produce geometry; with minimumCount 0 an
        // empty stream still leaves geometry null.
        if (total > minimumCount)
        {
            vertexCount = total;
            geometry = buildArray(coords, colors, alpha, extraData, indices2, branchHeights, total);

            // Colour and coordinate arrays go back to the pools once the PointArray has been
            // filled from them.
            bytePool.offer(colors);
            FLOAT_POOL_REF.offer(coords);

            if (cacheBuffersEnabled)
            {
                // In buffer caching mode the global Flags4 state is flipped and the geometry
                // discarded, while vertexCount keeps the point total.
                Flags4.setState(!Flags4.getState());
                geometry = null;
            }
        }
        else
            geometry = null;
        // count ends at -1 whichever branch ran.
        count = -1;
        hasData = (extraData != null);
    }

    private PointArray buildArray(final float[] coords, final byte[] colors, float[] alpha, final float[] extras, final float[] indices, final float[] branchHeights, final int size)
    {
        final PointArray object = createPointArray(size, alpha != null, extras != null, false);
        // Extra data is attached only when its length equals the vertex count exactly; any other
        // length is skipped.
        final boolean hasAlpha = (alpha != null), hasExtra = (extras != null && extras.length == size), useIndices = (indices != null), useGraphs = (branchHeights != null);

        // MODE_OFF serves as the zero start offset for both the source array and the vertex range.
        object.setCoordinates(MODE_OFF, coords, MODE_OFF, size);
        object.setColors(MODE_OFF, colors, MODE_OFF, size);

        // Attribute slots are fixed: 0 alpha, 1 extra data, 2 indices, 3 branch heights;
        // loadAttributes writes into slot 1.
        if (hasAlpha)
            object.setVertexAttrs(0, MODE_OFF, alpha, MODE_OFF, size);
        if (hasExtra)
            object.setVertexAttrs(1, MODE_OFF, extras, MODE_OFF, size);
        if (useIndices)
            object.setVertexAttrs(2, MODE_OFF, indices, MODE_OFF, size);
        if (useGraphs)
            object.setVertexAttrs(3, MODE_OFF, branchHeights, MODE_OFF, size);

        return object;
    }

    /**
     * Creates a point array with coordinates, RGB colours and four one-dimensional vertex attributes.
     */
    private static PointArray createPointArray(final int size, final boolean hasVertexAttrAlpha, final boolean hasVertexAttrData, final boolean byReference)
    {
        int vertexFormat = GeometryArray.COORDINATES | GeometryArray.COLOR_3;
        // buildArray passes false, so its arrays are created without BY_REFERENCE.
        if (byReference)
            vertexFormat |= GeometryArray.BY_REFERENCE;

        // The two attribute flags passed in do not change the format: every array gets four
        // one-dimensional attribute slots, filled or not.
        final int[] sizes = new int[4];

        for (int i = 0; i < sizes.length; i++)
            sizes[i] = 1; // All sizes are 1D

        final PointArray object = new PointArray(size, vertexFormat | GeometryArray.VERTEX_ATTRIBUTES, MODE_OFF, null, sizes.length, sizes);
        object.setCapability(23);

        return object;
    }

    /**
     * Copies the node distances into vertex attribute 1 of the point geometry, or zeros if the counts differ.
     */
    public boolean loadAttributes(NodeDistances from)
    {
        final int fallbackCode = CloudUtils.getFallbackCode();

        // vertexCount stays 0 unless the constructor kept more than minimumCount points; such a
        // builder logs an error and leaves the geometry untouched.
        if (vertexCount <= 0)
        {
            Log.LOGGER.error(strings[2]);
            return false;
        }

        final int required = vertexCount, available = from.count();
        float[] array = null;

        // When the counts match, the distances are copied into a pooled array that may be longer
        // than vertexCount.
        if (available == vertexCount)
        {
            array = acquireFloats(required);
            final float[] graphs = from.distances();

            for (int i = 0; i < available; i++)
            {
                array[i] = graphs[i];
            }
        }

        // Without the fallback code the copied values are replaced by zeros as well
        if (available != vertexCount || fallbackCode == MODE_OFF)
        {
            // With vertexCount 500 and 480 distances, 500 floats are requested, a new array of 512
            // may be returned, and only the first 500 entries are zeroed.
            array = acquireFloats(Math.max(1, required));
            Arrays.fill(array, MODE_OFF, required, 0f);
        }

        if (geometry != null && geometry instanceof PointArray)
        {
            final PointArray array3 = (PointArray) geometry;
            final int numVertexAttrs = array3.getVertexAttrCount();
            final int[] formats = new int[numVertexAttrs];

            array3.getVertexAttrSizes(formats);
            // Attribute 1 is written only into geometry laid out as createPointArray builds it,
            // with four slots and slot 1 one-dimensional; other geometry is left as it is.
            if ((numVertexAttrs == 4) && (formats[1] == 1))
            {
                try
                {
                    array3.setVertexAttrs(1, MODE_OFF, array, MODE_OFF, required);
                }
                catch (Exception ignore)
                {
                    // A failure to set the attribute is logged and does not change the result.
                    Log.LOGGER.error(strings[1]);
                }
            }
        }

        // The working array returns to the pool after the geometry has been updated.
        if (array != null)
            FLOAT_POOL_REF.offer(array);

        // The result reports whether the counts matched, even when zeros were written because the
        // fallback code is off.
        return (from.count() == vertexCount);
    }

    public String getName()
    {
        // An unset name falls back to the shared default from the string table.
        return (name == null ? DEFAULT_NAME : name);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public static String getTypeName()
    {
        return strings[3];
    }

    private static final String[] strings;

    static
    {
        final String[] decoded = new String[4];
        // The second table starts at the index the first call returns, so both fill one four-slot
        // array.
        final int decodedCount = decodeStrings("", 20, 89, decoded, 0);
        decodeStrings("", 29, 2, decoded, decodedCount);
        strings = decoded;
        DEFAULT_NAME = strings[0];
        // Pools are created here before any builder can draw from them, with pooling and retention
        // on and a miss limit of 20.
        FLOAT_POOL_REF = new ConcurrentLinkedQueue<>();
        bytePool = new ConcurrentLinkedQueue<>();
        pooling = true;
        retainPool = true;
        poolMissLimit = 20;
    }

    /**
     * Decodes the length-prefixed segments of an encoded string table into the target array, returning the next free index.
     */
    private static int decodeStrings(final String encoded, int length, final int key, final String[] target, int index)
    {
        int position = 0;
        while (true)
        {
            if (encoded.isEmpty()) return index; // the table is empty: the strings stay unset
            final char[] chars = encoded.substring(position, position + length).toCharArray();
            int i = 0;
            do
            {
                int mask;
                switch (i % 7)
                {
                case 0:
                    mask = 124;
                    break;
                case 1:
                    mask = 18;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 85;
                    break;
                case 4:
                    mask = 67;
                    break;
                case 5:
                    mask = 111;
                    break;
                default:
                    mask = 56;
                    break;
                }
                // Decoded like the table in AbstractEventSource, but with a different seven-value
                // mask cycle.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            }
            while (i < chars.length);

            target[index++] = new String(chars).intern();
            position += length;
            if (position >= encoded.length())
                return index;
            // The character after each segment sets the next segment's length.
            length = encoded.charAt(position);
            position++;
        }
    }

}
