/*
 * Checks SphereObject's measures and hit tests after it is sized and moved: radius, area, volume,
 * point containment and the first point a ray hits.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geom.DoublePoint3;
import geom.DoubleVector3;

import org.junit.jupiter.api.Test;

class SphereObjectTest {

    @Test
    void movedAndResizedSphereGivesItsMeasuresAndHitTests() {
        SphereObject sphere = new SphereObject(null, null);
        assertFalse(sphere.isValid(), "no size given yet");

        // A size of -2.0 gives radius 2, as the next assertions show.
        sphere.setSize(-2.0, false);
        assertTrue(sphere.moveTo(new DoublePoint3(10, 0, 0)));

        assertEquals(2f, sphere.getRadius(false), 1e-6f);
        // With r = 2, the area 4πr² is 16π and the volume 4/3·πr³ is 32π/3.
        assertEquals(4 * Math.PI * 4, sphere.getArea(false), 1e-6);
        assertEquals(4 * Math.PI * 8 / 3, sphere.getVolume(false), 1e-6);
        assertTrue(sphere.containsPoint(11.5, 0, 0));
        assertFalse(sphere.containsPoint(0, 0, 0));

        Record hit = sphere.intersectRay(new DoublePoint3(0, 0, 0), new DoubleVector3(1, 0, 0));
        assertNotNull(hit);
        // The centre is at x = 10 with radius 2, so a ray along x from the origin first meets the
        // sphere at x = 8.
        assertEquals(8.0, hit.getX(), 1e-5, "the ray meets the near side");
        // A ray at y = 5 passes more than 2 from the centre and misses.
        assertNull(sphere.intersectRay(new DoublePoint3(0, 5, 0), new DoubleVector3(1, 0, 0)));
    }
}
