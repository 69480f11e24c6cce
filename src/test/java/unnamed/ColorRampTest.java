/*
 * Checks how ColorRamp converts band widths in metres to end positions and back, and that it
 * refuses bad stop counts. Also checks how NodeDistances loads per-point distances into a
 * PointArrayBuilder's geometry. The builder and its points come from PointShapeTest's helpers.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.jogamp.java3d.PointArray;
import org.junit.jupiter.api.Test;

/** Colouring an octree node's points by their distances: the ramp in metres and the distances loaded into the points. */
class ColorRampTest {

    @Test
    void bandWidthsInMetresBecomeEndPositionsAndBack() {
        // Widths 1 and 3 sum to 4, so the bands end at 1 / 4 = 0.25 and (1 + 3) / 4 = 1;
        // segmentLengths turns these ends back into 1 and 3.
        ColorRamp ramp = new ColorRamp(new float[] {1, 3}, new Color[] {Color.RED, Color.BLUE}, true, 0.5f);
        assertEquals(0.25f, ramp.positions()[0], 1e-6);
        assertEquals(1f, ramp.positions()[1], 1e-6);
        assertTrue(ramp.positions()[2] < 0, "positions past the last band are unset");
        assertArrayEquals(new float[] {1, 3}, ramp.segmentLengths(), 1e-5f);
        assertArrayEquals(new Color[] {Color.RED, Color.BLUE}, ramp.toColors());
    }

    @Test
    void aBandOfNoWidthTakesTheMinimalWidthAndTheLastStillEndsAtOne() {
        // A first band of zero width must still end within 1e-3 of 0, while the last band must end
        // at 1.
        ColorRamp ramp = new ColorRamp(new float[] {0, 0.5f}, new Color[] {Color.RED, Color.BLUE}, true, 1);
        assertEquals(0f, ramp.positions()[0], 1e-3);
        assertEquals(1f, ramp.positions()[1], 1e-6);
    }

    @Test
    void moreThanSixStopsOrNoneAreRefused() {
        Color[] seven = new Color[7];
        java.util.Arrays.fill(seven, Color.RED);
        // Seven stops must throw, and so must a ramp with none.
        assertThrows(IllegalArgumentException.class, () -> new ColorRamp(new float[7], seven, false, 1));
        assertThrows(IllegalArgumentException.class, () -> new ColorRamp(new float[0], new Color[0], false, 1));
    }

    @Test
    void aNodesDistancesGoIntoItsPointsOnlyWhenTheCountsMatch() {
        // Three points, so a list of three distances matches the vertex count.
        PointArrayBuilder builder = PointShapeTest.builderOf(PointShapeTest.point(0, 0, 0, 0),
                PointShapeTest.point(1, 0, 0, 0), PointShapeTest.point(2, 0, 0, 0));
        CachedShape node = new CachedShape(new BoundingBox2());
        ColorRamp ramp = new ColorRamp(new float[] {1, 1}, new Color[] {Color.GREEN, Color.RED}, false, 1);

        // Matching counts must make loadAttributes return true and store each distance in vertex
        // attribute 1, starting at vertex 0.
        assertTrue(builder.loadAttributes(new NodeDistances(node, new float[] {0.1f, 0.5f, 0.9f}, ramp)));
        float[] loaded = new float[3];
        ((PointArray) builder.geometry).getVertexAttrs(1, 0, loaded);
        assertArrayEquals(new float[] {0.1f, 0.5f, 0.9f}, loaded);

        // Two distances for three points must make loadAttributes return false.
        assertFalse(builder.loadAttributes(new NodeDistances(node, new float[] {0.7f, 0.7f}, ramp)));
        ((PointArray) builder.geometry).getVertexAttrs(1, 0, loaded);
        assertArrayEquals(new float[3], loaded, "a count mismatch clears the distances");
    }
}
