/*
 * Checks that ShadowLayerFactory's shape output is a SphereRegion. The region answers signed
 * distances and containment for a half sphere on the z = 0 plane. The blur fields are set before
 * createShape is called.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ShadowLayerFactoryTest {

    @Test
    void shadowOutputBuildsASphereRegionGivenAsASignedDistance() {
        ShadowLayerFactory layer = new ShadowLayerFactory(null);
        layer.blurX = 2;
        layer.blurY = 1;

        SphereRegion region = (SphereRegion) layer.createShape(true, null, null, true, false);

        assertEquals(0.0, region.signedDistance(0, 0, 0.5), 1e-5, "inside the half sphere");
        // A point at z = 2 on the axis lies 1 above the surface, so the half sphere has radius 1.
        assertEquals(1.0, region.signedDistance(0, 0, 2), 1e-5);
        // At x = 1.5 on the base plane, the point is 0.5 beyond the disc's edge at radius 1.
        assertEquals(0.5, region.signedDistance(1.5, 0, -0.0), 1e-5, "beside the base disc");
        assertTrue(region.containsPoint(0, 0, 0.9));
        assertFalse(region.containsPoint(0, 0, -0.1), "below the base plane");
        assertTrue(region.getBounds().isValid());
    }
}
