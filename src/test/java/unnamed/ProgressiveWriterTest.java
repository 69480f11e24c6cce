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

/** A saved index folder, loaded as the console tool loads it, is written level by level; each level reads back. */
class ProgressiveWriterTest {

    @TempDir
    Path folder;

    private static void store(Node8 node, Sizer layout, double... xyz) throws Exception {
        ByteBuffer bytes = ByteBuffer.allocate(xyz.length / 3 * layout.getStride()).order(FileFormat.byteOrder);
        for (int i = 0; i < xyz.length; i += 3)
            layout.write(bytes, LineIo.parseLine(xyz[i] + " " + xyz[i + 1] + " " + xyz[i + 2], false));
        node.addPending(bytes.array());
        node.load();
    }

    private static List<Double> readLevel(Path file, Sizer layout) throws Exception {
        List<Double> xyz = new ArrayList<>();
        Iterator<GT> points = layout.iterator(1, ByteBuffer.wrap(Files.readAllBytes(file)));
        while (points.hasNext()) {
            GT point = points.next();
            xyz.add(point.getX());
            xyz.add(point.getY());
            xyz.add(point.getZ());
        }
        return xyz;
    }

    @Test
    void aLoadedIndexIsWrittenOneFilePerLevelWithItsPoints() throws Exception {
        Path index = folder.resolve("index");
        RunSettings settings = RunSettings.defaults();
        settings.basePath = index;
        ImportTask tree = new ImportTask(new BoundingBox2(new DoublePoint3(0, 0, 0), new DoublePoint3(4, 4, 4)), settings);
        Node8 root = (Node8) tree.getShape();
        root.setPath(index.resolve("root.bin"));
        Node8 child = (Node8) tree.createOutput(new BoundingBox2(new DoublePoint3(0, 0, 0), new DoublePoint3(2, 2, 2)));
        child.setPath(index.resolve("root0.bin"));
        root.setChild(3, child); // octants 0 to 2 stay empty
        child.setParent(root);
        store(root, settings.tree, 1, 2, 3, 3, 3, 3, 4, 0, 1);
        store(child, settings.tree, 0.5, 1, 1.5, 2, 2, 2);
        Document2<ImportTask> built = new Document2<>(ImportTask.class, index, settings);
        built.setResult(tree);
        built.save();

        Document2<ImportTask> document = new Document2<>(ImportTask.class, index);
        document.load();
        Path out = folder.resolve("out");
        new ProgressiveWriter(document, out).run();

        Sizer layout = document.getResult().getOutputType();
        assertEquals(List.of(1.0, 2.0, 3.0, 3.0, 3.0, 3.0, 4.0, 0.0, 1.0), readLevel(out.resolve("cloud.bin"), layout));
        assertEquals(List.of(0.5, 1.0, 1.5, 2.0, 2.0, 2.0), readLevel(out.resolve("cloud_1.bin"), layout));
    }
}
