/*
 * Checks SphereIntersectionTool.computeSphereIntersections with a sphere of radius 2 at the origin
 * and unit squares on z = 0. A square whose line crosses the sphere gives two caps, and one beside
 * it gives an empty array. A disc without points gives null.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import geom.FloatPoint3;

/** A sphere cut by a disc gives the two caps on either side of the disc's line; a disc beside the sphere gives none. */
class SphereIntersectionToolTest {

    /**
     * A unit square on z = 0 centred at (x, 0).
     */
    private static Disc square(float x) {
        Disc disc = new Disc((AppContext3) null, null);
        disc.setPoints(List.of(new FloatPoint3(x - 0.5f, -0.5f, 0), new FloatPoint3(x + 0.5f, -0.5f, 0),
                new FloatPoint3(x + 0.5f, 0.5f, 0), new FloatPoint3(x - 0.5f, 0.5f, 0)));
        return disc;
    }

    @Test
    void aDiscThroughTheSphereCutsTwoCapsAndOneBesideItNone() {
        SphereObject sphere = new SphereObject(null, null);
        // A size of -2.0 gives radius 2, as SphereObjectTest shows.
        sphere.setSize(-2.0, false);
        sphere.moveTo(new DoublePoint3(0, 0, 0));

        SphereRegion[] caps = SphereIntersectionTool.computeSphereIntersections(sphere, square(1));
        assertEquals(2, caps.length);
        // Heights 3 and 1 add up to the diameter 4 and match a cut at x = 1, the square's centre:
        // 2 + 1 on one side and 2 - 1 on the other.
        assertEquals(3.0, caps[0].getHeight(false), 1e-5);
        assertEquals(1.0, caps[1].getHeight(false), 1e-5);

        // square(3) spans x from 2.5 to 3.5, beyond the radius 2, so no cap is made.
        assertEquals(0, SphereIntersectionTool.computeSphereIntersections(sphere, square(3)).length);
        assertNull(SphereIntersectionTool.computeSphereIntersections(sphere, new Disc((AppContext3) null, null)));
    }
}
