/*
 * Tests the colour coding of point distances into RGB images. A 360 by 180 depth mosaic is read
 * back through CodedImage and ColorCoder and halved for an image pyramid, and ImageEntry samples a
 * value at fractional pixel positions.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import app.resource.CodedImage;
import app.resource.ColorFormat;
import app.resource.ImageTools;
import app.resource.PointFormat;

class ColorCoderTest {

    @Test
    void depthMosaicCodesPointDistancesThatReadBackAndSurviveThePyramidStep() {
        BufferedImage img = new BufferedImage(360, 180, BufferedImage.TYPE_INT_RGB);
        CodedImage mosaic = CodedImage.of(img, ColorFormat.FORMAT_V1);
        // Zero for both angles maps to the centre pixel, (180, 90) in a 360 by 180 image.
        mosaic.drawPoint(3.25, 0, 0, PointFormat.STANDARD); // straight ahead: the centre pixel

        assertEquals(3.25, mosaic.valueAt(180, 90), 1e-9);
        ColorCoder read = new ColorCoder(ColorFormat.FORMAT_V1, img, 180, 90);
        assertEquals(3.25, read.getIntensity(), 1e-9);
        assertEquals(PointFormat.STANDARD, read.getMode());
        // the code the mosaic writer gives a point is the one drawn
        assertEquals(img.getRGB(180, 90), ImageTools.sampleAt(3.25f, 0, 0, 360, 180, ColorFormat.FORMAT_V1));
        // Pixels never drawn read as zero and as NOPOINT.
        assertEquals(0, mosaic.valueAt(10, 10));
        assertEquals(PointFormat.NOPOINT, new ColorCoder(ColorFormat.FORMAT_V1, img, 10, 10).getMode());

        // The halved mosaic keeps the value at the matching centre pixel, (90, 45).
        CodedImage half = CodedImage.resample(mosaic, 180, false);
        assertEquals(90, half.getHeight());
        assertEquals(3.25, half.valueAt(90, 45), 1e-9);
    }

    @Test
    void imageEntrySampleCodesValueAndFractionsAndRefusesTooLargeValues() {
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ImageEntry entry = new ImageEntry(CodedImage.of(img, ColorFormat.FORMAT_V1), img, null);

        // The pixel is taken from the whole part of the position, (10, 20). The returned code,
        // read back, gives the hue and chroma checked below.
        int code = entry.sample(7.5, 10.5, 20.25, PointFormat.STANDARD);
        assertEquals(code & 0xFFFFFF, img.getRGB(10, 20) & 0xFFFFFF);
        assertEquals(7.5, entry.sampleValue(10, 20), 1e-9);
        ColorCoder read = new ColorCoder(ColorFormat.FORMAT_V1, code, 40, 30);
        assertEquals(0.5, read.getHue(), 1e-9);
        assertEquals(0.2, read.getChroma(), 1e-9);

        // 200 * 1000 needs a third base-256 digit above 1: nothing is coded
        assertEquals(0, entry.sample(200, 5, 5, PointFormat.STANDARD));
        assertEquals(0, entry.sampleValue(5, 5));
        // outside the image nothing is drawn
        assertEquals(0, entry.sample(1, 45, 5, PointFormat.STANDARD));
    }
}
