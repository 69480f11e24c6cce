/*
 * Checks the static image helpers. It writes PNG and JPEG files and reads their sizes and pixels
 * back, stretches a grey range to the full scale, and fits sizes into bounds with their aspect
 * kept.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Image files and conversions that the image tools, tilers and charts rest on. */
class ImageWriterTest {

    @Test
    void imagesWrittenInEachFormatReadBackWithTheirSizeFromTheHeader(@TempDir Path dir) {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
        // A half-transparent red pixel, used to show that PNG keeps alpha.
        image.setRGB(1, 1, 0x80FF0000);
        File png = dir.resolve("a" + ImageFormat.PNG.extension()).toFile();
        File jpg = dir.resolve("sub/b.jpg").toFile();
        assertTrue(ImageWriter.write(image, png, ImageFormat.PNG));
        // The format is taken from the .jpg name. The sub folder does not exist beforehand, yet
        // the write is expected to succeed.
        assertTrue(ImageWriter.write(image, jpg, ImageFormat.fromFile(jpg)), "alpha is dropped for JPEG");
        // The size is read from the file header.
        assertEquals(new Dimension(40, 30), ImageWriter.readSize(png));
        assertEquals(new Dimension(40, 30), ImageWriter.readSize(jpg));
        assertEquals(0x80FF0000, ImageWriter.read(png).getRGB(1, 1));
        // A missing file reads as null, and a null image fails the check.
        assertNull(ImageWriter.readImage(dir.resolve("missing.png")));
        assertFalse(ImageWriter.checkImage(null, "none"));
    }

    @Test
    void greyRangeIsStretchedToFullScale() {
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0x323232);
        image.setRGB(1, 0, 0x969696);
        // With the range 50 to 150, grey 50 (0x32) maps to 0 and grey 150 (0x96) maps to 255.
        ImageWriter.applyRange(image, new int[] {50, 150});
        assertEquals(0, image.getRGB(0, 0) & 0xFF);
        assertEquals(255, image.getRGB(1, 0) & 0xFF);
    }

    @Test
    void imagesFitIntoBoundsKeepingTheirAspect() {
        // Fitting 400 by 200 into 100 by 100 is limited by the width: a scale of 0.25 gives 100 by
        // 50.
        assertEquals(new Dimension(100, 50), ImageWriter.scaleToFit(400, 200, new Dimension(100, 100)));
        BufferedImage big = new BufferedImage(2000, 1000, BufferedImage.TYPE_INT_RGB);
        // Scaling 2000 by 1000 down to a width of 1024 keeps the 2 to 1 ratio and gives 1024 by
        // 512.
        BufferedImage small = ImageWriter.scaleDown(big, 1024);
        assertEquals(1024, small.getWidth());
        assertEquals(512, small.getHeight());
    }
}
