/*
 * Builds a view frustum at the origin, looking along +z with +y up, and wraps a box in a
 * CachedShape. An AdaptiveCullNode using Quality.PROJECT_BB must then give the box a weight
 * greater than 0 and at most 1.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import geom.DoubleVector3;

/** The weight an adaptive cull node gives a point-cloud tile that its view sees. */
class AdaptiveCullNodeTest {

    @Test
    void aTileInViewGetsAWeightByItsProjectedBox() {
        ViewFrustum view = new ViewFrustum(new DoublePoint3(0, 0, 0), new DoubleVector3(0, 0, 1),
                new DoubleVector3(0, 1, 0), 0.5, 0.5, 0.1, 100);
        AdaptiveCullNode node = new AdaptiveCullNode(view, null, 0.01, 0.1, null, Quality.PROJECT_BB);
        // The two include calls make the box span x -1..1, y 4..6 and z 1.5..3.5, all on the
        // positive z side, ahead of the origin along the view direction.
        BoundingBox2 box = new BoundingBox2();
        box.include(-1, 4, 1.5);
        box.include(1, 6, 3.5);

        double weight = node.applyAsDouble(new CachedShape(box));
        assertTrue(weight > 0 && weight <= 1, "weight " + weight);
    }
}
