/*
 * Checks how CachedShape loads its point bytes from a file on demand, keeps them until invalidate
 * and refresh, and rejects data whose checksum does not match setVersion. It also covers flat file
 * naming and drawing a restored tile into a Scene under a point budget.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Shape3D;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geom.DoublePoint3;

class CachedShapeTest {

    @TempDir
    Path dir;

    /**
     * Each node gets bounds from (0, 0, 0) to (8, 8, 8), a ConverterBase surface that points back
     * at the node, and its file.
     */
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
        // The version is set to the checksum of the written bytes, so the first load passes
        // verify.
        node.setVersion(CachedShape.checksum(points));

        assertArrayEquals(points, node.getBytes());
        assertEquals(ChecksumStatus.PASSED, node.verify());

        Files.write(file, new byte[] {9, 9});
        // The file is overwritten, but the loaded bytes are kept; only invalidate followed by
        // refresh makes the next getBytes read the file again.
        assertArrayEquals(points, node.getBytes(), "loaded data is kept");
        node.invalidate();
        node.refresh();
        assertArrayEquals(new byte[] {9, 9}, node.getBytes(), "unloaded data is read again");
    }

    @Test
    void dataFailingItsChecksumIsDroppedAndNotReadAgain() throws Exception {
        CachedShape node = nodeFor(Files.write(dir.resolve("r1.bin"), new byte[] {7, 7, 7}));
        // 12345 is not the checksum of {7, 7, 7}, so the data is dropped, verify reports FAILED,
        // and a second getBytes does not read the file again.
        node.setVersion(12345);
        assertNull(node.getBytes());
        assertEquals(ChecksumStatus.FAILED, node.verify());
        assertNull(node.getBytes());
    }

    @Test
    void flatNamesUseTheCatalogOrItsFirstLetterAtTheRecordLevel() {
        // With first argument 1, the flat name is the catalog's first letter; with 4, it is the
        // whole catalog name.
        assertEquals("r", CachedShape.fileNameFor(1, "r0123", NameFormat.FLAT, 2, 3, false));
        assertEquals("r0123", CachedShape.fileNameFor(4, "r0123", NameFormat.FLAT, 2, 3, false));
    }

    @Test
    void aTileWithFewerPointsThanTheBudgetIsDrawnInTheScene() throws Exception {
        CachedShape node = nodeFor(dir.resolve("r.bin"));
        ConverterBase cloud = (ConverterBase) node.getSurface();
        Sizer layout = cloud.getOutputType();
        // Room for three points at the surface's stride, in the file format's byte order, so that
        // restore reads them back as written.
        ByteBuffer bytes = ByteBuffer.allocate(3 * layout.getStride()).order(FileFormat.byteOrder);
        for (double[] xyz : new double[][] {{1, 1, 1}, {7, 7, 7}, {4, 4, 4}})
            layout.write(bytes, new BasePoint(new DoublePoint3(xyz[0], xyz[1], xyz[2])));
        Files.write(node.getFile(), bytes.array());
        // restore covers the whole file, from offset 0 to the buffer's capacity.
        node.restore(node.getFile(), 0, bytes.capacity(), null, (byte) 0, layout, false);
        Scene scene = new Scene(0, new WindowCaptureSource(new AppContext3(), PanelMode.AUTOMATIC, "view"),
                new BranchGroup(), 1f, 1, 10);

        // A budget of 1000 is above the 3 points, so all of them are drawn and the call reports
        // true.
        assertTrue(node.updateEntry(cloud.getItem(), scene, new StatsRecorder(null), (short) 0, Containment.INCLUDED,
                true, 1000));

        GeometryArray points = (GeometryArray) ((Shape3D) node.findBranch(cloud.getItem(), scene).getChild(0)).getGeometry();
        float[] coordinates = new float[9];
        points.getCoordinates(0, coordinates);
        // The coordinates come back in the order they were written.
        assertArrayEquals(new float[] {1, 1, 1, 7, 7, 7, 4, 4, 4}, coordinates);

        // A second scene shares the view; a budget of 2 cuts the 3 points down to 2 vertices.
        Scene small = new Scene(1, scene.getView(), new BranchGroup(), 1f, 1, 10);
        node.updateEntry(cloud.getItem(), small, new StatsRecorder(null), (short) 0, Containment.INCLUDED, true, 2);
        assertEquals(2, ((GeometryArray) ((Shape3D) node.findBranch(cloud.getItem(), small).getChild(0)).getGeometry())
                .getVertexCount(), "the budget caps the points drawn");
    }
}
