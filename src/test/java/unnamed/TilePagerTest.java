/*
 * Builds two one-point distance tiles, packs them with a TilePager into a temp folder, renders the
 * pages and reads the single PNG back to check its size against the page bounds.
 */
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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Packing distance-map tiles into atlas pages and writing each page as a PNG image (TilePager's job). */
class TilePagerTest {

    /**
     * Each tile holds one point at 0.5, 0.5 with the given height over a unit square, so the two
     * tiles differ only in height.
     */
    private static DistanceGrid tile(double height) {
        MutableBasePoint point = new MutableBasePoint();
        point.setPosition(0.5f, 0.5f, (float) height);
        return new DistanceGrid(List.of(point), new DistanceGridTest.UnitSquare(), null, Double.POSITIVE_INFINITY, 0.25f);
    }

    @Test
    void tilesArePackedSideBySideOnOnePageWrittenAsPng(@TempDir Path dir) throws Exception {
        DistanceGrid first = tile(0.1);
        DistanceGrid second = tile(0.3);
        TilePager pager = new TilePager(List.of(first, second), dir);

        // both small tiles share a page, each at its own place on it
        assertNotNull(pager.getPageOutput(first));
        // Reference equality checks that both tiles share the very same page object, not merely
        // equal ones.
        assertTrue(pager.getPageOutput(first) == pager.getPageOutput(second));
        assertTrue(!first.getOffset().equals(second.getOffset()));

        pager.renderPages(1, 1);

        File written = pager.getPageOutput(first).getOutputPath().toFile();
        assertTrue(written.isFile());
        assertTrue(written.getName().endsWith(".png"), written.getName());
        BufferedImage page = ImageIO.read(written);
        assertNotNull(page);
        // The x and y of computePageBounds give the page width and height, which the written image
        // must match.
        assertEquals(pager.computePageBounds(first).x, page.getWidth());
        assertEquals(pager.computePageBounds(first).y, page.getHeight());
        assertTrue(page.getWidth() >= first.getWidth() && page.getHeight() >= first.getHeight());
        // Exactly one file in the folder shows the two tiles were written together as one page.
        assertEquals(1, Files.list(dir).count());
    }
}
