/*
 * Builds Elbow shapes with inner radius 1 and outer radius 3 and checks their measures, hit tests,
 * bounding radius, and how property values are accepted.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ElbowTest {

    @Test
    void quarterElbowGivesItsMeasuresAndHitTests() {
        Elbow elbow = new Elbow(null, null);
        elbow.setInnerRadius(1);
        elbow.setOuterRadius(3);
        elbow.setAngle(Math.PI / 2);
        elbow.rebuild(true);

        // The tube centre lies at R = (1 + 3) / 2 = 2 with tube radius r = 1. A full torus has
        // surface 4π²Rr = 8π² and volume 2π²Rr² = 4π², so a quarter gives 2π² and π².
        assertEquals(2 * Math.PI * Math.PI, elbow.getArea(), 1e-3, "a quarter of the torus surface");
        assertEquals(Math.PI * Math.PI, elbow.getVolume(), 1e-3);
        // The arc length is R × angle = 2 × π/2 = π.
        assertEquals(Math.PI, elbow.getArcLength(true), 1e-5);
        assertTrue(elbow.getBounds().isValid());
        // The point (√2, √2) is at distance 2 from the axis and at 45°, inside the 0 to 90° sweep,
        // and z 0.5 lies within the tube radius 1.
        assertTrue(elbow.hitTest(Math.sqrt(2), Math.sqrt(2), 0.5), "inside the tube within the sweep");
        assertFalse(elbow.hitTest(-2, 0, 0), "on the circle but beyond the sweep");
        assertFalse(elbow.hitTest(Math.sqrt(2), Math.sqrt(2), 1.5), "above the tube");
    }

    @Test
    void elbowRadiiAreKeptInOrder() {
        Elbow elbow = new Elbow(null, null);
        elbow.setOuterRadius(2);
        // Setting an inner radius of 5 against an outer radius of 2 is accepted, but the value is
        // clamped to 2.
        assertTrue(elbow.setPropertyValue(ElbowProperty.RADIUS_INNER, new Measurement<>(LengthUnit.METRE, 5.0), false));
        assertEquals(2f, elbow.getInnerRadius(true), 1e-6f, "the inner radius can't pass the outer one");
        assertFalse(elbow.setPropertyValue(ElbowProperty.ANGLE, new Measurement<>(LengthUnit.METRE, 1.0), false),
                "an angle must be given as an angle");
    }

    @Test
    void boundingRadiusHoldsTheLongestSide() {
        Elbow elbow = new Elbow(null, null);
        elbow.setInnerRadius(1);
        elbow.setOuterRadius(3);
        elbow.setAngle(Math.PI);
        elbow.rebuild(true);

        // A half elbow with outer radius 3 reaches from x -3 to x 3, a span of 6, so the bounding
        // radius is 6.6.
        assertEquals(1.1f * 6, elbow.getBoundingRadius(), 1e-4f, "the half elbow spans 6 along x");
    }
}
