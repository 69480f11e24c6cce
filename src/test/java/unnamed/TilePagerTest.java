package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.jogamp.vecmath.Point3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Packing distance-map tiles into atlas pages and writing each page as a PNG image (TilePager's job). */
class TilePagerTest {

    /** The unit square in the plane z = 0. */
    private static final class UnitSquare implements GeoShapeContract {
        private static final float[] X = { 0, 1, 1, 0 };
        private static final float[] Y = { 0, 0, 1, 1 };

        @Override public Transform getHeader() { return new Transform(); }
        @Override public BoundingBox2 getIndexTable() { return new BoundingBox2(new Point3d(0, 0, 0), new Point3d(1, 1, 0)); }
        @Override public boolean isValid() { return true; }
        @Override public boolean isReady() { return true; }
        @Override public boolean contains(double x, double y) { return containsPoint(x, y); }
        @Override public double distance(double x, double y) { return computeDistance(x, y); }
        @Override public int getCount() { return 4; }
        @Override public float getLevel(int n) { return X[n]; }
        @Override public float getMaxLevel(int n) { return Y[n]; }
        @Override public float getSum(int n) { return 0; }
        @Override public float getAverage(int n) { return 0; }
        @Override public float getVariance(int n) { return 0; }
        @Override public float getMinimum() { return 0; }
        @Override public float getMaximum() { return 0; }
        @Override public float getMedian() { return 0; }
        @Override public float getStdDev() { return 0; }
        @Override public List<Integer> getRanks() { return List.of(0, 1, 2, 3); }
    }

    private static DistanceGrid tile(double height) {
        MutableBasePoint point = new MutableBasePoint();
        point.setPosition(0.5f, 0.5f, (float) height);
        return new DistanceGrid(List.of(point), new UnitSquare(), null, Double.POSITIVE_INFINITY, 0.25f);
    }

    @Test
    void tilesArePackedSideBySideOnOnePageWrittenAsPng(@TempDir Path dir) throws Exception {
        DistanceGrid first = tile(0.1);
        DistanceGrid second = tile(0.3);
        TilePager pager = new TilePager(List.of(first, second), dir);

        // both small tiles share a page, each at its own place on it
        assertNotNull(pager.getPageOutput(first));
        assertTrue(pager.getPageOutput(first) == pager.getPageOutput(second));
        assertTrue(!first.getOffset().equals(second.getOffset()));

        pager.renderPages(1, 1);

        File written = pager.getPageOutput(first).getOutputPath().toFile();
        assertTrue(written.isFile());
        BufferedImage page = ImageIO.read(written);
        assertNotNull(page);
        assertEquals(pager.computePageBounds(first).x, page.getWidth());
        assertEquals(pager.computePageBounds(first).y, page.getHeight());
        assertTrue(page.getWidth() >= first.getWidth() && page.getHeight() >= first.getHeight());
        assertEquals(1, Files.list(dir).count());
    }
}
