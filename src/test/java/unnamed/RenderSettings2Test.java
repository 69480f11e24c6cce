/*
 * Renders a layer with translation (2, 3), scales 4 and 5, a quarter turn and half opacity to a
 * RenderPipeline, then checks the corners it places and that painting follows opacity.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geom.FloatPoint3;

import java.util.List;

import org.junit.jupiter.api.Test;

class RenderSettings2Test {

    @Test
    void renderOutputPlacesASquareByItsTwoDimensionalTransform() {
        RenderSettings2 layer = new RenderSettings2(null);
        layer.translateX = 2;
        layer.translateY = 3;
        layer.scaleX = 4;
        layer.scaleY = 5;
        layer.rotation = Math.PI / 2;
        layer.opacity = 0.5;

        RenderPipeline node = (RenderPipeline) layer.createShape(true, null, null, true, false);

        List<FloatPoint3> corners = node.getPoints(false);
        assertEquals(4, corners.size());
        // Corner 0 is the translation itself, corner 1 adds the x side (length 4) turned onto y,
        // giving (2, 3 + 4), and corner 2 adds the y side (length 5) turned onto -x, giving x = 2
        // - 5 = -3.
        assertEquals(2f, corners.get(0).x, 1e-5f);
        assertEquals(3f, corners.get(0).y, 1e-5f);
        assertEquals(2f, corners.get(1).x, 1e-5f, "the x side turned a quarter onto y");
        assertEquals(7f, corners.get(1).y, 1e-5f);
        assertEquals(-3f, corners.get(2).x, 1e-5f);
        assertTrue(node.shouldPaint(null));
        node.setOpacity(0);
        assertFalse(node.shouldPaint(null), "a transparent layer paints nothing");
    }
}
