package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The sphere tool's fit: points picked on a sphere give back its centre and radius; too few points fit none. */
class RouterTest {

    @Test
    void pointsOnASphereGiveItsCentreAndRadius() {
        List<PointState> points = new ArrayList<>();
        for (double[] d : new double[][] { { 1, 0, 0 }, { -1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 }, { 0, 0, 1 },
                { 0.6, 0.8, 0 }, { 0, 0.6, -0.8 } }) {
            // Seven points on the sphere of radius 2 around (1, 2, 3); each direction d is a unit
            // vector.
            points.add(new SamplePoint(1 + 2 * d[0], 2 + 2 * d[1], 3 + 2 * d[2]));
        }
        Router router = new Router();
        assertTrue(router.fit(points));
        // The result starts with the centre's x, y, z and then the radius; any later entries are
        // not checked.
        assertArrayEquals(new double[] { 1, 2, 3, 2 }, java.util.Arrays.copyOf(router.getResult(), 4), 1e-6);

        // Two points are too few to fit a sphere, so fit reports failure.
        assertFalse(new Router().fit(points.subList(0, 2)));
    }
}
