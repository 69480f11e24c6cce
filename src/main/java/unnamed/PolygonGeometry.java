/*
 * Turns a 3d polygon into a compact planar encoding, reads that encoding back, and offers 2d
 * polygon measurements. encodeShape reorders the vertices by an index list, projects them into a
 * 2d frame built from the polygon normal, and records per-edge unit directions and lengths plus 2d
 * bounds. It writes these either as a big-endian byte array or as a float array, and returns a map
 * that also carries the transform, the 3d bounds and a five-entry offset array. The static get and
 * read accessors take that payload, that offset array and the same binary flag, so they must match
 * the layout the encoder chose. The other helpers measure distance, containment, overlap,
 * convexity and area of 2d point lists, and rasterize samples a polygon on a grid; map keys come
 * from a string table filled in the static initializer.
 */
package unnamed;

import annotations.NotNull;

import geom.DoubleVector2;

import geom.DoubleVector3;

import geom.Point2;

import java.awt.Polygon;
import java.awt.geom.Area;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

/**
 * Polygon geometry tool
 */
public class PolygonGeometry 
{
    /**
     * encodeShape casts SCALE * x to int and getPointX divides by SCALE again, so x = 0.123456 is
     * stored as 1234 and reads back as 0.1234; precision is 1/10000 and truncation is toward zero.
     */
    public static final float SCALE = 10000f; // polygon coordinates are stored scaled to integers
    public static final short KIND_NONE = 0; // kind
    public static final short KIND_POINT = 1; // kind
    public static final short KIND_LINE = 2; // kind
    public static final short KIND_POLYGON = 3; // kind
    public static final short KIND_HOLE = 4; // kind
    /**
     * The KEY_ constants are assigned in the static initializer from fixed slots of the string
     * table.
     */
    public static final String KEY_G;
    public static final String KEY_H;
    public static final String KEY_I;
    public static final String KEY_J;
    public static final String KEY_K;
    public static final String KEY_POLYGON;

    /**
     * Projects a polygon onto its own plane and encodes the projected vertices, edge directions,
     * edge lengths, 2d bounds and vertex order, either as bytes or as a float array.
     * @param coords polygon vertices
     * @param useBinary whether the data is stored as bytes instead of a float array
     * @param includeGeometry whether the projected vertices are stored as a scaled polygon instead of in the data
     * @return encoded shape, or null if the polygon is degenerate
     */
    public static Map<String, Object> encodeShape(@NotNull final List<?> coords, final boolean useBinary, final boolean includeGeometry)
    {
        // The result is read below as consecutive x,y,z triples (3 * index); a null result rejects
        // the shape.
        final double[] __coords = GeoShapeContract.toDoubleArray(coords);
        if (__coords == null)
        {
            return null;
        }
        // indexs maps each output position to an input vertex; a null list or fewer than three
        // entries cannot form a polygon, so null is returned.
        final List<Integer> indexs = GeoShapeContract.toIndexList(__coords);
        final int kidsSize = (indexs != null) ? indexs.size() : 0;
        if (kidsSize < 3)
        {
            return null;
        }
        final double[] __kidCoords = new double[kidsSize * 3];
        boolean indexed = false;
        // Gathers the vertices in index order into __kidCoords; indexed records whether that order
        // differs from the identity, in which case the index list must be stored. E.g. indexs [0,
        // 2, 1] sets indexed at position 1.
        for (int i = 0, length = kidsSize; i < length; i++)
        {
            final int index = indexs.get(i);
            if (index != i)
            {
                indexed = true;
            }
            {
                __kidCoords[3 * i] = __coords[3 * index];
                __kidCoords[3 * i + 1] = __coords[3 * index + 1];
                __kidCoords[3 * i + 2] = __coords[3 * index + 2];
            }
        }
        // A list shorter than the input also counts as reordered, so readIndices later returns the
        // stored list instead of a 0..count-1 range.
        if (kidsSize != coords.size())
        {
            indexed = true;
        }
        // Calculate Newell normal
        final DoubleVector3 normal = PolygonUtils.computeNewellNormal(__kidCoords);
        // A null normal rejects the shape, like too few vertices.
        if (normal == null)
        {
            return null;
        }
        // o is also reused below as the scratch buffer for every vertex that is projected.
        final double[] o = new double[3];
        final double[] i = new double[3];
        final double[] j = new double[3];
        GeoShapeContract.copyVertex(__kidCoords, 0, o);
        GeoShapeContract.copyVertex(__kidCoords, 1, i);
        GeoShapeContract.copyVertex(__kidCoords, 2, j);
        // The basis is k = o × i and l = normal × k, so l is perpendicular to the normal; projectX
        // and projectY give coordinates in this frame.
        final Transform transform = new Transform();
        {
            transform.setOrigin(o);
            final DoubleVector3 k = Distances.cross(o, i);
            final DoubleVector3 l = Distances.cross(normal, k);
            transform.setBasis(k, l, false, false);
        }
        // bounds collects the 3d vertex arrays and goes into the map, while bb collects the
        // projected 2d points and goes into the payload.
        final BoundingBox2 bounds = new BoundingBox2();
        final List<Point2> coordsList = new ArrayList<Point2>();
        final List<DoubleVector2> directions = new ArrayList<DoubleVector2>();
        final List<Double> lengths = new ArrayList<Double>();
        final BoundingBox3 bb = new BoundingBox3();
        // Project coordinates to the plane
        double lastX;
        double lastY;
        {
            final double[] coord = o;
            bounds.include(coord);
            lastX = transform.projectX(coord);
            lastY = transform.projectY(coord);
            coordsList.add(new Point2(lastX, lastY));
            bb.include(lastX, lastY);
        }
        // Each step projects vertex (i2+1) mod kidsSize, so the last step wraps to vertex 0 and
        // closes the polygon. That wrapped point is not added to coordsList again, which leaves
        // kidsSize points and kidsSize edges; e.g. kidsSize 3 gives edges 0→1, 1→2 and 2→0.
        for (int i2 = 0, length = kidsSize; i2 < length; i2++)
        {
            // The vertex buffer of the first vertex is reused
            final double[] coord = o;
            GeoShapeContract.copyVertex(__kidCoords, (i2 + 1) % kidsSize, coord);
            bounds.include(coord);
            final double currentX = transform.projectX(coord);
            final double currentY = transform.projectY(coord);
            if (i2 != kidsSize - 1)
            {
                coordsList.add(new Point2(currentX, currentY));
            }
            bb.include(currentX, currentY);
            final DoubleVector2 edge = new DoubleVector2(currentX - lastX, currentY - lastY);
            final double edgeLength = edge.length();
            // A zero-length edge from a repeated vertex keeps a zero direction instead of being
            // normalized, and still takes its slot so edge i stays aligned with point i.
            if (edgeLength != 0)
            {
                edge.normalize();
            }
            directions.add(edge);
            lengths.add(edgeLength);
            lastX = currentX;
            lastY = currentY;
        }
        final Map<String, Object> encoded = new HashMap<String, Object>();
        // Offsets of vertices, directions, lengths, bounds and indices
        final int[] starts = new int[5];
        // Write binary data
        if (useBinary)
        {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final StreamWriter writer = new StreamWriter(output);
            try
            {
                // Write amount of coordinates
                writer.write(PolygonGeometry.toBytes(kidsSize));
                // Write projected coordinates
                if (includeGeometry)
                {
                    // With includeGeometry the points go into an AWT Polygon, scaled by SCALE and
                    // truncated to int. starts[0] = -1 marks that the payload has no point
                    // section, so getPointX/Y need that Polygon.
                    final Polygon polygon = new Polygon();
                    for (final Point2 coord : coordsList)
                    {
                        polygon.addPoint(
                            (int) (PolygonGeometry.SCALE * coord.x),
                            (int) (PolygonGeometry.SCALE * coord.y));
                    }
                    starts[0] = -1;
                    encoded.put(PolygonGeometry.strings[17],
                        polygon);
                }
                else
                {
                    // These offsets are writer positions, and the readers treat them as byte
                    // offsets: 8 bytes per point or direction, 4 per length.
                    starts[0] = (int) writer.position();
                    for (final Point2 coord : coordsList)
                    {
                        writer.write(PolygonGeometry.toBytes((float) coord.x));
                        writer.write(PolygonGeometry.toBytes((float) coord.y));
                    }
                }
                starts[1] = (int) writer.position();
                // Writes directions as floats
                for (final DoubleVector2 direction : directions)
                {
                    writer.write(PolygonGeometry.toBytes((float) direction.x));
                    writer.write(PolygonGeometry.toBytes((float) direction.y));
                }
                starts[2] = (int) writer.position();
                // Write edge lengths as floats
                for (final double edgeLength : lengths)
                {
                    writer.write(PolygonGeometry.toBytes((float) edgeLength));
                }
                starts[3] = (int) writer.position();
                final Point2 min = bb.min();
                final Point2 max = bb.max();
                // Write bounding box
                writer.write(PolygonGeometry.toBytes(min.floatX()));
                writer.write(PolygonGeometry.toBytes(min.floatY()));
                writer.write(PolygonGeometry.toBytes(max.floatX()));
                writer.write(PolygonGeometry.toBytes(max.floatY()));
                // Without reordering the index section is left out, and -1 tells readIndices to
                // build 0..count-1 itself.
                starts[4] = (indexed) ? (int) writer.position() : -1;
                // Write indices as floats
                if (indexed)
                {
                    // The index count is written first, followed by each index, all as floats.
                    writer.write(PolygonGeometry.toBytes(indexs.size()));
                    for (final Integer i3 : indexs)
                    {
                        writer.write(PolygonGeometry.toBytes(i3));
                    }
                }
            }
            catch (Exception e)
            {
                // A write failure is only logged; whatever bytes were written are still stored
                // below, so the map can carry a truncated payload.
                Log.verbose.debug(Log.stackTrace(e));
            }
            encoded.put(PolygonGeometry.strings[10],
                output.toByteArray());
        }
        // Write float data
        else
        {
            // When the points live in the Polygon, no coordinate slots are reserved. E.g. kidsSize
            // 4, without geometry and not indexed, gives 1 + 8 + 8 + 4 + 4 + 1 = 26 floats.
            final int coordinateLength = (includeGeometry) ? 0 : 2 * kidsSize;
            // Count, coordinates, directions, edge lengths, bounds and index count, plus the indices if reordered
            final int dataLength = 1 + coordinateLength
                + (2 * kidsSize)
                + kidsSize
                + 4
                + 1
                + ((indexed) ? 1 + kidsSize : 0);
            final float[] geometry = new float[dataLength];
            {
                int i4 = 0;
                // Write size
                geometry[i4++] = kidsSize;
                // Write projected coordinates
                if (includeGeometry)
                {
                    final Polygon polygon = new Polygon();
                    for (final Point2 coord : coordsList)
                    {
                        polygon.addPoint(
                            (int) (PolygonGeometry.SCALE * coord.x),
                            (int) (PolygonGeometry.SCALE * coord.y));
                    }
                    starts[0] = -1;
                    encoded.put(PolygonGeometry.strings[16],
                        polygon);
                }
                else
                {
                    // Slot 0 holds the count, so the point section starts at index 1; in this
                    // layout offsets count array elements, not bytes.
                    starts[0] = 1;
                    // Writes projected coordinates
                    for (final Point2 coord : coordsList)
                    {
                        geometry[i4++] = (float) coord.x;
                        geometry[i4++] = (float) coord.y;
                    }
                }
                starts[1] = i4;
                // Writes directions as floats
                for (final DoubleVector2 direction : directions)
                {
                    geometry[i4++] = (float) direction.x;
                    geometry[i4++] = (float) direction.y;
                }
                starts[2] = i4;
                // Write edge lengths as floats
                for (final double edgeLength : lengths)
                {
                    geometry[i4++] = (float) edgeLength;
                }
                starts[3] = i4;
                final Point2 min = bb.min();
                final Point2 max = bb.max();
                // Write bounding box
                geometry[i4++] = min.floatX();
                geometry[i4++] = min.floatY();
                geometry[i4++] = max.floatX();
                geometry[i4++] = max.floatY();
                starts[4] = (indexed) ? i4 : -1;
                // Write indices as floats
                if (indexed)
                {
                    geometry[i4++] = kidsSize;
                    for (final Integer i3 : indexs)
                    {
                        geometry[i4++] = i3;
                    }
                }
                encoded.put(PolygonGeometry.strings[5],
                    geometry);
            }
        }
        // The transform, 3d bounds and starts are stored for both layouts, beside whichever
        // payload and Polygon were written.
        encoded.put(PolygonGeometry.strings[0],
            transform);
        encoded.put(PolygonGeometry.strings[14],
            bounds);
        encoded.put(PolygonGeometry.strings[2],
            starts);
        return encoded;
    }

    /**
     * Rebuilds a big-endian float from the four bytes at index. The top byte needs no mask because
     * shifting it by 24 drops its sign extension; e.g. 3F 80 00 00 gives 1.0f.
     */
    private static float readFloat(final byte[] __bytes, final int index)
    {
        return Float.intBitsToFloat(
            __bytes[index] << 24 |
                (__bytes[index + 1] & 0xFF) << 16 |
                (__bytes[index + 2] & 0xFF) << 8 |
                __bytes[index + 3] & 0xFF);
    }
    
    /**
     * Splits the float's IEEE bits into four bytes, most significant first, which matches
     * readFloat; int arguments are widened to float first.
     */
    private static byte[] toBytes(final float value)
    {
        final int bits = Float.floatToIntBits(value);
        return new byte[]
        {
            (byte) (bits >> 24),
            (byte) (bits >> 16),
            (byte) (bits >> 8),
            (byte) (bits)
        };
    }

    /**
     * Reads the vertex count from the first float of either layout and truncates it to int.
     */
    public static int readCount(final Object geometry, final boolean binary)
    {
        return (binary) ? (int) readFloat((byte[]) geometry, 0) : (int) ((float[]) geometry)[0];
    }
    
    /**
     * Returns x of point i, taken from the Polygon when one is given (dividing out SCALE) and
     * otherwise from the point section at starts[0]. Each point takes 8 bytes (x then y) or 2
     * float slots; e.g. starts[0] = 1 and i = 2 read float index 5.
     */
    public static float getPointX(final int i, final Object geometry, final int[] starts, final boolean binary, final Polygon polygon)
    {
        if (polygon != null)
        {
            return polygon.xpoints[i] / SCALE;
        }
        return (binary) ? readFloat((byte[]) geometry, starts[0] + i * 8) : ((float[])geometry)[starts[0] + i * 2];
    }
    
    /**
     * Reads the y half of point i, 4 bytes or one slot after its x.
     */
    public static float getPointY(final int i, final Object geometry, final int[] starts, final boolean binary, final Polygon polygon)
    {
        if (polygon != null)
        {
            return polygon.ypoints[i] / SCALE;
        }
        return (binary) ? readFloat((byte[]) geometry, starts[0] + i * 8 + 4) : ((float[])geometry)[starts[0]+ i * 2 + 1];
    }

    /**
     * Unit direction of edge i, from point i toward point i+1, with the last edge wrapping to
     * point 0; it is zero for a repeated vertex.
     */
    public static float getDirectionX(final int i, final Object geometry, final int[] starts, final boolean binary)
    {
        return (binary) ? readFloat((byte[]) geometry, starts[1] + i * 8) : ((float[])geometry)[starts[1] + i * 2];
    }
    
    public static float getDirectionY(final int i, final Object geometry, final int[] starts, final boolean binary)
    {
        return (binary) ? readFloat((byte[]) geometry, starts[1] + i * 8 + 4) : ((float[])geometry)[starts[1] + i * 2 + 1];
    }
    
    /**
     * Projected length of edge i; there is one float per edge from starts[2].
     */
    public static float getEdgeLength(final int i, final Object geometry, final int[] starts, final boolean binary)
    {
        return (binary) ? readFloat((byte[]) geometry, starts[2] + i * 4) : ((float[])geometry)[starts[2] + i];
    }
    
    /**
     * Start and end are the minimum and maximum corners of the projected bounds, stored at
     * starts[3] as minX, minY, maxX, maxY.
     */
    public static float getStartX(final Object geometry, final int[] starts, final boolean binary)
    {
        return (binary) ? readFloat((byte[]) geometry, starts[3]) : ((float[])geometry)[starts[3]];
    }
    
    public static float getStartY(final Object geometry, final int[] starts, final boolean binary)
    {
        return (binary) ? readFloat((byte[]) geometry, starts[3] + 4) : ((float[])geometry)[starts[3] + 1];
    }
   
    /**
     * maxX sits third in the bounds section: 8 bytes or two slots after minX.
     */
    public static float getEndX(final Object geometry, final int[] starts, final boolean binary)
    {
        return (binary) ? readFloat((byte[]) geometry, starts[3] + 8) : ((float[])geometry)[starts[3] + 2];
    }

    public static float getEndY(final Object geometry, final int[] starts, final boolean binary)
    {
        return (binary) ? readFloat((byte[]) geometry, starts[3] + 12) : ((float[])geometry)[starts[3] + 3];
    }

    /**
     * Returns the vertex order, which is the stored list when starts[4] points to one and
     * otherwise 0..count-1. A non-positive count gives null, while a stored list of length zero
     * gives an empty list.
     */
    public static List<Integer> readIndices(final Object geometry, final int[] starts, final boolean binary)
    {
        final List<Integer> indices = new ArrayList<Integer>();
        if (starts[4] == -1)
        {
            final int size = PolygonGeometry.readCount(geometry, binary);
            if (size <= 0)
            {
                return null;
            }
            for (int i = 0, length = size; i < length; i++)
            {
                indices.add(i);
            }
        }
        else
        {
            // In bytes the stored count sits at starts[4] and the indices follow 4 bytes apart; in
            // floats they fill the next slots.
            final int size = (binary) ? (int) readFloat((byte[])geometry, starts[4]) : (int) ((float[])geometry)[starts[4]];
            for (int i = 0, length = size; i < length; i++)
            {
                indices.add((binary) ? (int) readFloat((byte[]) geometry, starts[4] + 4 + 4 * i) : (int) ((float[])geometry)[starts[4] + 1 + i]);
            }
        }
        return indices;
    }

    /**
     * Even-odd ray test: counts the edges crossed by a ray toward +x from (x, y), using directions
     * and lengths aligned with coords by index, and an odd count means inside. Fewer than three
     * points, or a point outside the optional bounding box, counts as outside without casting the
     * ray.
     */
    private static boolean isInsidePolygon(final double x, final double y, final List<Point2> coords,
        final List<DoubleVector2> directions, final List<Double> lengths,
        final BoundingBox3 boundingBox, final double tolerance)
    {
        if (coords.size() < 3)
        {
            return false;
        }
        if (boundingBox != null && !boundingBox.contains(x, y))
        {
            return false;
        }
        final Point2 a = new Point2();
        final Point2 b = new Point2();
        final DoubleVector2 right = new DoubleVector2(1, 0);
        int crossings = 0;
        // Count the edges crossed by a ray to the right
        for (int i = 0, length = coords.size(); i < length; i++)
        {
            if (Geometry3.rayCrosses(x, y, right, coords.get(i), coords.get((i + 1) % coords.size()), directions.get(i), lengths.get(i), false, tolerance))
            {
                crossings++;
            }
        }
        return (crossings % 2 != 0);
    }

    /**
     * Distance from (x, y) to the polygon: 0 when inside, otherwise the square root of what
     * squaredDistance returns for the nearest edge.
     */
    public static double distanceTo(final double x, final double y, final List<Point2> coords,
        final double tolerance)
    {
        final double distance = Math.sqrt(PolygonGeometry.squaredDistance(x, y, coords, tolerance));
        return distance;
    }

    /**
     * Builds the per-edge directions, lengths and bounds that squaredDistanceToEdges expects,
     * using the same wrap-around edge order as encodeShape; a null list gives positive infinity.
     */
    private static double squaredDistance(final double x, final double y, final List<Point2> coords,
        final double tolerance)
    {
        if (coords == null)
        {
            return Double.POSITIVE_INFINITY;
        }
        final List<DoubleVector2> directions = new ArrayList<DoubleVector2>();
        final List<Double> lengths = new ArrayList<Double>();
        final BoundingBox3 bb = new BoundingBox3();
        bb.include(coords);
        for (int i = 0, length = coords.size(); i < length; i++)
        {
            final Point2 coord = coords.get(i);
            final Point2 next = coords.get((i + 1) % coords.size());
            final DoubleVector2 edge = new DoubleVector2(next.x - coord.x, next.y - coord.y);
            final double edgeLength = edge.length();
            if (edgeLength != 0.0f)
            {
                edge.normalize();
            }
            directions.add(edge);
            lengths.add(edgeLength);
        }
        final double distance = PolygonGeometry.squaredDistanceToEdges(x, y, coords, directions, lengths, bb, tolerance);
        return distance;
    }
    
    /**
     * Takes precomputed edge data, which must line up index by index with coords, and returns the
     * square root of squaredDistanceToEdges.
     */
    @Deprecated
    public static double distanceToEdges(final double x, final double y, final List<Point2> coords,
        final List<DoubleVector2> directions, final List<Double> lengths,
        final BoundingBox3 bb, final double tolerance)
    {
        final double d = Math.sqrt(PolygonGeometry.squaredDistanceToEdges(x, y, coords, directions, lengths, bb, tolerance));
        return d;
    }
    
    @Deprecated
    private static double squaredDistanceToEdges(final double x, final double y, final List<Point2> coords,
        final List<DoubleVector2> directions, final List<Double> lengths,
        final BoundingBox3 bb, final double tolerance)
    {
        // A null or empty list in any of the three inputs gives positive infinity.
        if (coords == null ||
            coords.size() == 0)
        {
            return Double.POSITIVE_INFINITY;
        }
        if (directions == null ||
            directions.size() == 0)
        {
            return Double.POSITIVE_INFINITY;
        }
        if (lengths == null ||
            lengths.size() == 0)
        {
            return Double.POSITIVE_INFINITY;
        }
        // A point found inside returns 0 before any edge is measured.
        if (isInsidePolygon(x, y, coords, directions, lengths, bb, tolerance))
        {
            return 0;
        }
        // Nearest distance to any edge
        double nearest = Double.POSITIVE_INFINITY;
        for (int i = 0, length = coords.size(); i < length; i++)
        {
            final Point2 coord = coords.get(i);
            final Point2 next = coords.get((i + 1) % coords.size());
            // Otherwise the result is the smallest Geometry3.segmentDistance over the edges i→i+1,
            // with the last edge wrapping to point 0.
            final double distance = Geometry3.segmentDistance(x, y, coord.x, coord.y, next.x, next.y);
            if (distance < nearest)
            {
                nearest = distance;
            }
        }
        return nearest;
    }

    /**
     * @return whether left overlaps right or right overlaps left in rounded precision
     */
    @Deprecated
    public static boolean overlaps(final List<?> left, final List<?> right)
    {
        // Both lists need a coordinate reader; if either has none, or any element fails to
        // convert, the answer is false rather than an error.
        final BiPredicate<Object, double[]> conv1 = CollectionUtil.coordinateReader(left);
        if (conv1 == null)
        {
            return false;
        }
        final BiPredicate<Object, double[]> conv2 = CollectionUtil.coordinateReader(right);
        if (conv2 == null)
        {
            return false;
        }
        final double[] array = new double[3];
        final Polygon a = new Polygon();
        for (Object obj : left)
        {
            if (!conv1.test(obj, array))
            {
                return false;
            }
            // Only x and y are used. They are scaled by 1000 and truncated to int for the AWT
            // Polygon, so detail below 0.001 is lost; e.g. 0.0019 becomes 1.
            a.addPoint((int) (1000 * array[0]), (int) (1000 * array[1]));
        }
        final Polygon b = new Polygon();
        for (Object obj : right)
        {
            if (!conv2.test(obj, array))
            {
                return false;
            }
            b.addPoint((int) (1000 * array[0]), (int) (1000 * array[1]));
        }
        // A non-empty intersection area means overlap, which also covers either polygon containing
        // the other.
        final Area ab = new Area(a);
        // Simple intersection
        ab.intersect(new Area(b));
        // Check result
        return !ab.isEmpty();
    }

    /**
     * @param coords polygon
     * @return whether polygon is forming convex shape
     */
    public static boolean isConvex(final List<Point2> coords)
    {
        if (coords.size() == 0)
        {
            return false;
        }
        // Holds unit edge directions, with zero vectors kept for repeated points so indices stay
        // aligned; validEdge records whether any edge has length.
        final List<DoubleVector3> directors = new ArrayList<DoubleVector3>();
        int validEdge = -1;
        for (int i = 0, size = coords.size(); i < size; i++)
        {
            final Point2 vertex = coords.get(i);
            final Point2 vertexN = coords.get((i + 1) % coords.size());
            final DoubleVector3 e = new DoubleVector3(vertexN.x - vertex.x, vertexN.y - vertex.y, 0.0);
            if (e.length() != 0)
            {
                e.normalize();
                if (validEdge == -1)
                {
                    validEdge = i;
                }
            }
            directors.add(e);
        }
        // If every edge has zero length because all points coincide, the shape is not convex.
        if (validEdge == -1)
        {
            return false;
        }
        double orientation = 0f;
        for (int i = 0, size = directors.size(); i < size; i++)
        {
            // The z of the cross product of consecutive directions gives the turn at each vertex.
            // Zero turns are ignored, the first non-zero turn fixes the orientation, and any turn
            // of the other sign returns false. E.g. a square turns +1 at every corner and is
            // convex, and a collinear list has only zero turns and returns true.
            final double cross = Distances.cross(directors.get(i), directors.get((i + 1) % directors.size())).z;
            if (cross == 0.0f)
            {
            }
            else if (orientation == 0.0f)
            {
                orientation = (cross > 0.0f) ? 1 : -1;
            }
            // Orientation not equal
            else if (cross * orientation < 0.0f)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Calculate 2d polygon area
     * @param coords polygon
     * @return surface area of 2d polygon
     */
    public static double polygonArea(final List<Point2> coords)
    {
        // Shoelace sum over edges from the previous vertex to the current one, starting with the
        // last-to-first edge; the absolute value makes it independent of winding. E.g. unit square
        // (0,0),(1,0),(1,1),(0,1) sums to -2, giving 1. An empty list throws at coords.get(-1).
        double area = 0;
        final int size = coords.size();
        Point2 lasti = coords.get(size - 1);
        for (Point2 i : coords)
        {
            final double lastx = lasti.x, lasty = lasti.y;
            final double currx = i.x, curry = i.y;
            area += (lastx + currx) * (lasty - curry);
            lasti = i;
        }
        return Math.abs(area / 2);
    }

    /**
     * Rasterizes specified coords on a grid with cells of the specified size
     * @param coords polygon
     * @param tolerance grid cell size
     * @return rasterized shape
     */
    public static Map<String, Object> rasterize(List<Point2> coords, final double tolerance)
    {
        // Null, empty, fewer than three points or invalid bounds give null.
        if (CollectionUtil.isEmpty((Collection<?>) coords) || coords.size() < 3)
        {
            return null;
        }
        final BoundingBox3 bb = new BoundingBox3();
        bb.include(coords);
        if (!BoundingBox3.isValid(bb))
        {
            return null;
        }
        // Calculate winding
        final int size = coords.size();
        // Winding is judged at one corner. a is the first point, b the first later point farther
        // than Config.POINT_TOLERANCE from a, and c the first point after b farther than that from
        // b; if b or c cannot be found, null is returned.
        final Point2 a = coords.get(0);
        Point2 b;
        // Find other vertex, distance is greater than tolerance
        int i = 0;
        for (i = 1; i < size; i++)
        {
            b = coords.get(i);
            if (Distances.distance(a, b) > Config.POINT_TOLERANCE)
            {
                // Found different point
                break;
            }
        }
        if (i >= size)
        {
            return null;
        }
        b = coords.get(i);
        Point2 c;
        // Find third vertex
        for (i += 1; i < size; i++)
        {
            c = coords.get(i);
            if (Distances.distance(b, c) > Config.POINT_TOLERANCE)
            {
                // Found different point
                break;
            }
        }
        if (i >= size)
        {
            return null;
        }
        c = coords.get(i);
        final DoubleVector3 a1 = new DoubleVector3(b.x - a.x, b.y - a.y, 0.0f);
        final DoubleVector3 b1 = new DoubleVector3(c.x - b.x, c.y - b.y, 0.0f);
        final DoubleVector3 cross = Distances.cross(a1, b1);
        final double cross2 = cross.z;
        // Counter clockwise
        if (cross2 > 0.0f)
        {
            // A positive z turn at that corner means counterclockwise, so the list is reversed and
            // the edges run clockwise, the orientation isInsideConvex accepts.
            final List<Point2> reversed = new ArrayList<Point2>();
            for (int i2 = coords.size() - 1; i2 >= 0; i2--)
            {
                reversed.add(coords.get(i2));
            }
            coords = reversed;
        }
        final double[] px = new double[size];
        final double[] py = new double[size];
        final double[] dx = new double[size];
        final double[] dy = new double[size];
        // Save edges as directed
        for (int i2 = 0, length = size; i2 < length; i2++)
        {
            final Point2 u = coords.get(i2);
            final Point2 v = coords.get((i2 + 1) % size);
            // Each edge i is stored as its end point v and its direction v - u.
            px[i2] = v.x;
            py[i2] = v.y;
            dx[i2] = v.x - u.x;
            dy[i2] = v.y - u.y;
        }
        // Grows the bounds to give the grid a margin around the shape; w and h count sample
        // columns and rows. E.g. width 1.0 with tolerance 0.25 gives 4 + 1 = 5 columns.
        bb.expand(2f * tolerance);
        bb.min();
        final int w = (int) (bb.width() / tolerance) + 1;
        final int h = (int) (bb.height() / tolerance) + 1;
        // Cells are row-major: sample (col, row) lies at (x + col * tolerance, y + row *
        // tolerance) and is grid[row * w + col].
        final boolean[] grid = new boolean[w * h];
        final double x = bb.min().x;
        final double y = bb.min().y;
        // Find start
        int xstart = -1;
        int ystart = -1;
        // Scans from the lowest row upward and left to right, stopping at the first inside sample;
        // if no sample is inside, null is returned.
        for (int row = 0, rows = h; row < rows; row++)
        {
            final double rowY = y + row * tolerance;
            for (int col = 0, cols = w; col < cols; col++)
            {
                if (PolygonGeometry.isInsideConvex(x + col * tolerance, rowY, px, py, dx, dy))
                {
                    xstart = col;
                    ystart = row;
                    break;
                }
            }
            if (xstart != -1 &&
                ystart != -1)
            {
                break;
            }
        }
        if (xstart == -1 ||
            ystart == -1)
        {
            return null;
        }
        int xcurrent = xstart;
        grid[ystart * w + xstart] = true;
        // From the start row upward, each row's inside samples are taken as one run found near the
        // previous run's middle. The first row with no inside sample ends the walk, so rows above
        // it stay false; one run per row holds for convex shapes.
        for (int ycurrent = ystart; ycurrent < h; ycurrent++)
        {
            final double rowY = y + ycurrent * tolerance;
            // Find an inside cell on this row, searching outwards from the previous middle column
            int found = -1;
            if (PolygonGeometry.isInsideConvex(x + xcurrent * tolerance, rowY, px, py, dx, dy))
            {
                found = xcurrent;
            }
            else
            {
                for (int radius = 1; found == -1; radius++)
                {
                    // Widening stops once both sides have left the grid; at each radius the right
                    // candidate is tried before the left.
                    if (xcurrent + radius >= w && xcurrent - radius < 0)
                    {
                        break;
                    }
                    for (final int xi : new int[]
                        {
                            xcurrent + radius, xcurrent - radius
                        })
                    {
                        if (xi >= 0 && xi < w && PolygonGeometry.isInsideConvex(x + xi * tolerance, rowY, px, py, dx, dy))
                        {
                            found = xi;
                            break;
                        }
                    }
                }
            }
            if (found == -1)
            {
                break;
            }
            grid[ycurrent * w + found] = true;
            // Fill the run of inside cells to the right
            int rightIntersection = found;
            for (int ri = found + 1; ri < w; ri++)
            {
                if (!PolygonGeometry.isInsideConvex(x + ri * tolerance, rowY, px, py, dx, dy))
                {
                    break;
                }
                grid[ycurrent * w + ri] = true;
                rightIntersection = ri;
            }
            // Fill the run of inside cells to the left
            int leftIntersection = found;
            for (int ri = found - 1; ri >= 0; ri--)
            {
                if (!PolygonGeometry.isInsideConvex(x + ri * tolerance, rowY, px, py, dx, dy))
                {
                    break;
                }
                grid[ycurrent * w + ri] = true;
                leftIntersection = ri;
            }
            // The next row starts its search at the run's middle, truncated; e.g. a run from 3 to
            // 8 gives 5.
            xcurrent = (int) ((0.5) * (leftIntersection + rightIntersection));
        }
        // The result carries the cell size, the grid dimensions, the grid origin and the cell
        // flags under string-table keys.
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put(PolygonGeometry.strings[3],
            tolerance);
        map.put(PolygonGeometry.strings[15],
            w);
        map.put(PolygonGeometry.strings[6],
            h);
        map.put(PolygonGeometry.strings[4],
            x);
        map.put(PolygonGeometry.strings[1],
            y);
        map.put(PolygonGeometry.strings[8],
            grid);
        return map;
    }

    // Inside when the point is not on the negative side of any directed edge
    private static boolean isInsideConvex(final double x, final double y,
        final double[] px, final double[] py, final double[] dx, final double[] dy)
    {
        for (int i = 0, size = px.length; i < size; i++)
        {
            // For an edge with end p and direction d, this is the cross product of (point - p)
            // with d, non-negative on the right of a clockwise edge. The test is therefore the
            // intersection of all edges' half-planes, which equals the interior only for a convex
            // polygon, and points on an edge count as inside. E.g. clockwise edge (0,0)→(0,1) and
            // point (0.5, 0.5) give 0.5 * 1 - (-0.5) * 0 = 0.5.
            if (((x - px[i]) * dy[i]) - ((y - py[i]) * dx[i]) < 0.0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * String table holding the map keys used by encodeShape and rasterize and the slots behind the
     * KEY_ constants; filled once by the static initializer below.
     */
    private static final String[] strings;

    static
    {
        // Decode the string table from two encoded strings made of length-prefixed chunks
        final String[] decoded = new String[18];
        // count is the next free slot of decoded, position walks the current string, chunkLength
        // is the size of the next chunk, key is the per-string XOR seed, and second marks that the
        // second string is being read.
        int count = 0;
        String s = "";
        int encodedLength = "".length();
        char chunkLength = '\t';
        int position = -1;
        int key = 122;
        boolean second = false;
        while (!s.isEmpty()) // the table is empty: the strings stay unset
        {
            position++;
            final char[] ac = s.substring(position, position + chunkLength).toCharArray();
            int k = 0;
            do
            {
                int mask;
                // mask cycles through seven values by position k inside the chunk, so every
                // character is XORed with key ^ mask and the pattern repeats every seven
                // characters.
                switch (k % 7)
                {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 102;
                        break;
                    case 2:
                        mask = 40;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 59;
                        break;
                    default:
                        mask = 90;
                        break;
                }
                ac[k] = (char) (ac[k] ^ (key ^ mask));
                k++;
            } while (k < ac.length);
            decoded[count++] = (new String(ac)).intern();
            // After a chunk, the next character, if any, gives the following chunk's length;
            // position++ at the top of the loop then steps past that character.
            position += chunkLength;
            if (position < encodedLength)
            {
                chunkLength = s.charAt(position);
                continue;
            }
            // When the first string runs out the state is reset for the second, with its own key
            // and first chunk length; when the second runs out the loop ends.
            if (second)
            {
                break;
            }
            second = true;
            s = "";
            encodedLength = "".length();
            chunkLength = '\n';
            position = -1;
            key = 9;
        }
        strings = decoded;
        // Java requires the final static fields to be assigned here. The KEY_ constants alias
        // fixed slots of the table, so KEY_POLYGON is the key encodeShape uses for the Polygon in
        // the float layout.
        KEY_K = strings[11];
        KEY_H = strings[9];
        KEY_G = strings[7];
        KEY_J = strings[13];
        KEY_POLYGON = strings[16];
        KEY_I = strings[12];
    }
}
