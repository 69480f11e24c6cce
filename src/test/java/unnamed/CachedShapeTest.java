package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CachedShapeTest {

    @TempDir
    Path dir;

    private CachedShape nodeFor(Path file) {
        BoundingBox2 box = new BoundingBox2();
        box.include(0, 0, 0);
        box.include(8, 8, 8);
        CachedShape node = new CachedShape(box);
        node.setSurface(new ConverterBase(node));
        node.setFile(file);
        return node;
    }

    @Test
    void loadsItsPointsFromDiskOnDemandAndAgainAfterUnloading() throws Exception {
        byte[] points = {1, 2, 3, 4, 5, 6};
        Path file = Files.write(dir.resolve("r0.bin"), points);
        CachedShape node = nodeFor(file);
        node.setVersion(CachedShape.checksum(points));

        assertArrayEquals(points, node.getBytes());
        assertEquals(ChecksumStatus.PASSED, node.verify());

        Files.write(file, new byte[] {9, 9});
        assertArrayEquals(points, node.getBytes(), "loaded data is kept");
        node.invalidate();
        node.refresh();
        assertArrayEquals(new byte[] {9, 9}, node.getBytes(), "unloaded data is read again");
    }

    @Test
    void dataFailingItsChecksumIsDroppedAndNotReadAgain() throws Exception {
        CachedShape node = nodeFor(Files.write(dir.resolve("r1.bin"), new byte[] {7, 7, 7}));
        node.setVersion(12345);
        assertNull(node.getBytes());
        assertEquals(ChecksumStatus.FAILED, node.verify());
        assertNull(node.getBytes());
    }

    @Test
    void flatNamesUseTheCatalogOrItsFirstLetterAtTheRecordLevel() {
        assertEquals("r", CachedShape.fileNameFor(1, "r0123", NameFormat.FLAT, 2, 3, false));
        assertEquals("r0123", CachedShape.fileNameFor(4, "r0123", NameFormat.FLAT, 2, 3, false));
    }
}
