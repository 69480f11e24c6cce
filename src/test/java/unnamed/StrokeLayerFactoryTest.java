/*
 * Checks that a StrokeLayerFactory with scales 2 and 3 produces an uncapped Cylinder of diameter 2
 * and height 3, whose bounds follow the layer's transform, and that setting a cylinder's base area
 * derives its diameter.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geom.Matrix42;

import org.junit.jupiter.api.Test;

class StrokeLayerFactoryTest {

    @Test
    void strokeOutputBuildsAnOpenCylinderWithItsMeasures() {
        StrokeLayerFactory layer = new StrokeLayerFactory(null);
        layer.scaleX = 2;
        layer.scaleY = 3;
        Matrix42 place = new Matrix42();
        place.setTranslation(new org.jogamp.vecmath.Vector3d(10, 0, 0));
        layer.transformer.set(place);

        Cylinder cylinder = (Cylinder) layer.createShape(true, null, null, true, false);

        assertFalse(cylinder.isCapped());
        assertEquals(2f, cylinder.getDiameter(true), 1e-6f);
        assertEquals(3f, cylinder.getHeight(true), 1e-6f);
        // Diameter 2 gives radius 1, so the base area is pi times 1 squared.
        assertEquals(Math.PI, cylinder.getBaseArea(true), 1e-5);
        assertTrue(cylinder.getBounds().isValid(), "the rebuild gave the cylinder its box");
        assertEquals(10.0, cylinder.getBounds().getCenter().x, 1e-5, "the box follows the layer's transform");
    }

    @Test
    void settingTheBaseAreaGivesTheDiameterBack() {
        Cylinder cylinder = new Cylinder(null, null);
        assertTrue(cylinder.setProperty(CylinderProperty.AREAUV, new Measurement<>(AreaUnit.METRE2, 4 * Math.PI), false));
        // An area of 4 pi square metres is pi r squared with r = 2, hence diameter 4.
        assertEquals(4f, cylinder.getDiameter(true), 1e-5f);
        // A String is not a measurement, so the height property refuses it and reports false.
        assertFalse(cylinder.setProperty(CylinderProperty.HEIGHT, "not a length", false));
    }
}
