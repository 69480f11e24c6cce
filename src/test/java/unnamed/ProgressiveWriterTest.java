/*
 * Builds a two-level octree index on disk, saves it and reloads it through Document2, runs
 * ProgressiveWriter on it, and reads the output back both as raw level files and as a converted
 * project. store encodes coordinate triples with the tree's Sizer and hands the bytes to a node,
 * savedIndex wires a root to two children, and readLevel and coordinates decode points from a file
 * and from a loaded node.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geom.DoublePoint3;

/**
 * A saved index folder, loaded as the console tool loads it, is written level by level; each level and the written
 * folder read back.
 */
class ProgressiveWriterTest {

    @TempDir
    Path folder;

    private static void store(Node8 node, Sizer layout, double... xyz) throws Exception {
        // Each triple fills one record of getStride bytes, so nine doubles need three records; the
        // buffer uses the file format's byte order.
        ByteBuffer bytes = ByteBuffer.allocate(xyz.length / 3 * layout.getStride()).order(FileFormat.byteOrder);
        // Each triple is formatted as a space-separated line and parsed by LineIo.parseLine before
        // the layout encodes it.
        for (int i = 0; i < xyz.length; i += 3)
            layout.write(bytes, LineIo.parseLine(xyz[i] + " " + xyz[i + 1] + " " + xyz[i + 2], false));
        // The bytes are added as pending data before load is called on the node.
        node.addPending(bytes.array());
        node.load();
    }

    private static List<Double> readLevel(Path file, Sizer layout) throws Exception {
        List<Double> xyz = new ArrayList<>();
        // The whole file is read into one buffer and decoded by the Sizer that wrote it; points
        // come back in file order, flattened to x, y, z.
        Iterator<CloudPoint> points = layout.iterator(1, ByteBuffer.wrap(Files.readAllBytes(file)));
        while (points.hasNext()) {
            CloudPoint point = points.next();
            xyz.add(point.getX());
            xyz.add(point.getY());
            xyz.add(point.getZ());
        }
        return xyz;
    }

    /** A saved index folder as the console tool loads it: a root of three points, octants 3 and 7 of two and one. */
    static Document2<ImportTask> savedIndex(Path index) throws Exception {
        RunSettings settings = RunSettings.defaults();
        // basePath points the settings at the index folder before the tree is made from them.
        settings.basePath = index;
        // The root box spans 0 to 4 on each axis; the two children are its low corner cube (0 to
        // 2) and its high corner cube (2 to 4).
        ImportTask tree = new ImportTask(new BoundingBox2(new DoublePoint3(0, 0, 0), new DoublePoint3(4, 4, 4)), settings);
        Node8 root = (Node8) tree.getShape();
        root.setPath(index.resolve("root.bin"));
        Node8 child = tree.createOutput(new BoundingBox2(new DoublePoint3(0, 0, 0), new DoublePoint3(2, 2, 2)));
        child.setPath(index.resolve("root0.bin"));
        Node8 last = tree.createOutput(new BoundingBox2(new DoublePoint3(2, 2, 2), new DoublePoint3(4, 4, 4)));
        last.setPath(index.resolve("root7.bin"));
        root.setChild(3, child); // the other octants stay empty
        root.setChild(7, last);
        // Parent links are set by hand next to setChild, so the tree is linked in both directions.
        child.setParent(root);
        last.setParent(root);
        // settings.tree is the Sizer the points are encoded with; the root gets (1,2,3), (3,3,3)
        // and (4,0,1).
        store(root, settings.tree, 1, 2, 3, 3, 3, 3, 4, 0, 1);
        store(child, settings.tree, 0.5, 1, 1.5, 2, 2, 2);
        store(last, settings.tree, 3, 3.5, 4);
        // The index is built with settings and saved; a second Document2, made without settings,
        // then loads the folder, so the test works on what was read back from disk.
        Document2<ImportTask> built = new Document2<>(ImportTask.class, index, settings);
        built.setResult(tree);
        built.save();

        Document2<ImportTask> document = new Document2<>(ImportTask.class, index);
        document.load();
        return document;
    }

    /**
     * Flattens a node's points into x, y, z values in the order forEachPoint visits them.
     */
    private static List<Double> coordinates(CachedShape node) {
        List<Double> xyz = new ArrayList<>();
        node.forEachPoint(point -> xyz.addAll(List.of(point.getX(), point.getY(), point.getZ())), false);
        return xyz;
    }

    @Test
    void aLoadedIndexIsWrittenOneFilePerLevelWithItsPointsAndLoadsBack() throws Exception {
        Document2<ImportTask> document = savedIndex(folder.resolve("index"));
        Path out = folder.resolve("out");
        // run completes before the output files are read.
        new ProgressiveWriter(document, out).run();

        // The loaded result's output type is the layout that decodes the written files.
        Sizer layout = document.getResult().getOutputType();
        assertEquals(List.of(1.0, 2.0, 3.0, 3.0, 3.0, 3.0, 4.0, 0.0, 1.0), readLevel(out.resolve("cloud.bin"), layout));
        // The second level holds octant 3's two points followed by octant 7's one point, nine
        // doubles in all.
        assertEquals(List.of(0.5, 1.0, 1.5, 2.0, 2.0, 2.0, 3.0, 3.5, 4.0),
                readLevel(out.resolve("cloud_1.bin"), layout));

        // the written folder loads back as the import opens a converted file
        ConverterBase written = new ProjectDocument(null, null, out).getRecord();
        // Six is the root's three points plus two and one in the children.
        assertEquals(6, written.getInfo().getPointCount());
        assertEquals(List.of(1.0, 2.0, 3.0, 3.0, 3.0, 3.0, 4.0, 0.0, 1.0), coordinates(written.getShape()));
        // The reloaded children keep their octant slots, 3 and 7.
        assertEquals(List.of(0.5, 1.0, 1.5, 2.0, 2.0, 2.0), coordinates(written.getShape().getChild(3)));
        assertEquals(List.of(3.0, 3.5, 4.0), coordinates(written.getShape().getChild(7)));
    }
}
