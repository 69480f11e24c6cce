/*
 * Builds an ElbowCylinder and checks that its bounding radius follows its tallest extent.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ElbowCylinderTest {

    @Test
    void boundingRadiusHoldsTheLongestSide() {
        ElbowCylinder elbow = new ElbowCylinder(null, null);
        elbow.setInnerRadius(1);
        elbow.setOuterRadius(2);
        elbow.setAngle(Math.PI / 2);
        elbow.setHeight(10);
        elbow.updateGeometry();

        // Height 10 exceeds the radii 1 and 2, so the bounding radius is 1.1 × 10 = 11.
        assertEquals(1.1f * 10, elbow.getBoundingRadius(), 1e-4f, "the tall elbow spans 10 along z");
    }
}
