/*
 * Checks the Histogram over ten values: binning them into ten bins, filtering for peaks, searching
 * for the central range, and writing a chart as an image file of the requested size.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HistogramTest {

    // two groups of values (3 x 2, 5 x 7) and two stray ones at the ends
    private static final double[] VALUES = { 0, 2, 2, 2, 7, 7, 7, 7, 7, 9 };

    @Test
    void binsValuesFindsStrongPeaksAndCentralRangeAndSavesChart(@TempDir Path dir) throws Exception {
        Histogram h = new Histogram(VALUES, null, 10);
        // With values from 0 to 9 in ten bins, each integer lands in its own bin: one 0, three 2s,
        // five 7s and one 9, for a maximum count of 5.
        assertArrayEquals(new int[] { 1, 0, 3, 0, 0, 0, 0, 5, 0, 1 }, h.getBins());
        assertEquals(10, h.getTotal());
        assertEquals(5, h.getMaxCount());

        // With stripping on, the single values in bins 0 and 9 are cleared while the groups of 3
        // and 5 stay. With stripping off, as in the second test, every bin is kept.
        Histogram peaks = h.filterPeaks(1, true, 0.5);
        assertArrayEquals(new int[] { 0, 0, 3, 0, 0, 0, 0, 5, 0, 0 }, peaks.getBins());

        // For a fraction of 0.2, the central range excludes the end bins 0 and 9, each of which
        // holds one of the ten values.
        assertArrayEquals(new int[] { 1, 8 }, Histogram.findCentralRange(h.getBins(), 0.2, 2));

        File chart = dir.resolve("hist.jpg").toFile();
        h.saveChart(50, 40, chart.getPath(), null);
        BufferedImage img = ImageIO.read(chart);
        assertEquals(50, img.getWidth());
        assertEquals(40, img.getHeight());
    }

    @Test
    void peaksKeptWithoutStrippingAndNarrowRangeWidened() {
        Histogram h = new Histogram(VALUES, null, 10);
        assertArrayEquals(new int[] { 1, 0, 3, 0, 0, 0, 0, 5, 0, 1 }, h.filterPeaks(1, false, 0.5).getBins());
        // a range narrower than the minimum width is widened to it, clamped at the first bin
        assertArrayEquals(new int[] { 0, 6 }, Histogram.findCentralRange(new int[] { 0, 9, 0, 0, 0, 0, 0, 0 }, 0.4, 6));
    }
}
