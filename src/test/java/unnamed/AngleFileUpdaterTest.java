package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import geom.Point3;

class AngleFileUpdaterTest {

    @Test
    void rotationAngleComesFromTheAnchorsFractionOfEachImageWidth() {
        AnchoredImage start = new AnchoredImage(new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB));
        AnchoredImage end = new AnchoredImage(new BufferedImage(800, 200, BufferedImage.TYPE_INT_RGB));
        start.setAnchor(new Point3(100, 50));
        end.setAnchor(new Point3(600, 20));

        assertEquals(Math.PI, AngleFileUpdater.angleBetween(start, end), 1e-6);
        assertEquals(-Math.PI, AngleFileUpdater.angleBetween(end, start), 1e-6);
        end.setAnchor(new Point3(200, 20));
        assertEquals(0, AngleFileUpdater.angleBetween(start, end), 1e-9);
    }
}
