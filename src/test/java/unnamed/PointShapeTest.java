/*
 * Builds PointArrayBuilder objects from streams of points. It checks the Java 3D PointArray they
 * produce and the PointShape made from a builder or from an empty list.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Stream;

import org.jogamp.java3d.PointArray;
import org.junit.jupiter.api.Test;

class PointShapeTest {

    /**
     * Sets the position and a packed 0xRRGGBB colour.
     */
    static MutableBasePoint point(float x, float y, float z, int rgb) {
        MutableBasePoint point = new MutableBasePoint();
        point.setPosition(x, y, z);
        point.setColor(rgb);
        return point;
    }

    static PointArrayBuilder builderOf(PointState... points) {
        // The last argument is 0 here; the second test passes 1 and gets no geometry from a single
        // point.
        return new PointArrayBuilder(Stream.of(points), 16, null, false, false, 0);
    }

    @Test
    void octreeNodePointsBecomeAPointShape() {
        PointArrayBuilder builder = builderOf(point(1, 2, 3, 0xFF0000), point(-1, 0, 5, 0x00FF00), point(4, -2, 0, 0x0000FF));
        assertEquals(3, builder.vertexCount);
        PointArray array = (PointArray) builder.geometry;
        float[] coordinates = new float[9];
        // Coordinates come back in input order, three floats per point.
        array.getCoordinates(0, coordinates);
        assertArrayEquals(new float[] {1, 2, 3, -1, 0, 5, 4, -2, 0}, coordinates);
        byte[] colors = new byte[9];
        array.getColors(0, colors);
        // Colours are three bytes per point. Indices 0, 4 and 8 are the red of the first point,
        // the green of the second and the blue of the third, each 0xFF.
        assertEquals((byte) 0xFF, colors[0]);
        assertEquals((byte) 0xFF, colors[4]);
        assertEquals((byte) 0xFF, colors[8]);

        PointShape shape = new PointShape(builder, true);
        assertEquals(3, shape.getLevel());
        // The bounds come from the points: the minimum x of -1 and the maximum z of 5 both belong
        // to the second point.
        assertEquals(-1, shape.getData().getMin().x, 1e-6);
        assertEquals(5, shape.getData().getMax().z, 1e-6);
    }

    @Test
    void tooFewPointsGiveNoGeometry() {
        PointArrayBuilder builder = new PointArrayBuilder(Stream.of(point(0, 0, 0, 0)), 16, null, false, false, 1);
        assertNull(builder.geometry);
        // An empty list still yields non-null data, with level 0.
        PointShape empty = new PointShape(List.of(), null);
        assertNotNull(empty.getData());
        assertEquals(0, empty.getLevel());
    }
}
