/*
 * Sets the fields of a gradient layer factory by hand, places it with a translation, and checks
 * the shape createShape builds: where it lies, how wide its bounds are, its diameter and its
 * colour.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geom.Matrix42;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class GradientLayerFactoryTest {

    @Test
    void gradientOutputBuildsAColouredDiscMovedByItsOffsets() {
        GradientLayerFactory layer = new GradientLayerFactory(null);
        layer.radius = 1;
        layer.spread = 0.5;
        layer.offsetX = 2;
        layer.saturation = 1;
        layer.brightness = 0.75;
        layer.contrast = 1;
        Matrix42 place = new Matrix42();
        place.setTranslation(new org.jogamp.vecmath.Vector3d(10, 0, 0));
        layer.transformer.set(place);

        GradientLayer disc = (GradientLayer) layer.createShape(true, null, null, true, false);

        assertTrue(disc.isCapped());
        // The translation of 10 plus offsetX of 2 puts the centre at x = 12.
        assertEquals(12.0, disc.getBounds().getCenter().x, 1e-5, "placed by the layer, then moved by the offset");
        // Radius 1 plus spread 0.5 gives 1.5, so the bounds are 3 wide.
        assertEquals(3.0, disc.getBounds().getSizeX(), 1e-5, "the radius widened by the spread");
        // Half the diameter is still the radius of 1, untouched by the spread.
        assertEquals(1f, disc.getDiameter(true) / 2, 1e-6f, "the radius itself stays");
        assertEquals(Color.getHSBColor(0f, 1f, 1f), disc.getColor(), "hue 0, full saturation, brightness stretched by the contrast");
    }
}
