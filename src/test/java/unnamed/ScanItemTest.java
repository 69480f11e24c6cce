/*
 * Covers a scan item's states. A scan created with an index starts in UHD colour mode and
 * unconverted. A hand-picked click gives it a pixel position, while a computed click clears that
 * position and sets the 3D position instead. Publishing fails, and the scan stays unconverted,
 * when its image file does not exist.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.jogamp.vecmath.Point3d;
import org.junit.jupiter.api.Test;

import geom.ClickEvent;
import geom.DoublePoint3;

class ScanItemTest {

    @Test
    void newScanIsUnconvertedUhdAndTakesItsPixelPositionFromAHandPickedClick() {
        ScanItem scan = ScanItem.createWithIndex("scans/hall.jpg", 3);
        assertEquals(3, scan.getIndex());
        assertEquals(ColorMode.UHD, scan.getColorMode());
        assertEquals(PageState.UNCONVERTED, scan.getStatus());

        // The Vec3Copy click counts as hand-picked, and its x and y become the pixel position.
        assertTrue(scan.loadFromHandle(new Vec3Copy(new Point3d(12, 34, 0)), true));
        assertTrue(scan.isHandpicked());
        assertEquals(12, scan.getPixelPosition().x);
        assertEquals(34, scan.getPixelPosition().y);

        // a computed (not hand-picked) position clears the pixel position
        assertTrue(scan.loadFromHandle(new ClickEvent() {
            public float getFloatX() { return 5; }
            public float getFloatY() { return 6; }
            public float getFloatZ() { return 7; }
        }, true));
        assertFalse(scan.isHandpicked());
        assertNull(scan.getPixelPosition());
        assertEquals(new DoublePoint3(5, 6, 7), scan.getPosition());
    }

    @Test
    void publishingAScanWhoseImageIsMissingFailsAndLeavesItUnconverted(@org.junit.jupiter.api.io.TempDir java.nio.file.Path folder) {
        // The name resolves inside a fresh temporary folder, so no such file exists.
        ScanItem scan = ScanItem.createWithIndex(folder.resolve("gone.jpg").toString(), 1);
        Library2 library = new Library2("lib", folder, null);

        assertFalse(scan.publish(library, new ProgressWorker()));
        assertEquals(PageState.UNCONVERTED, scan.getStatus());
    }
}
