/*
 * Builds a small tree, with two files at the top and one in a subfolder, then walks it with each
 * collector as the file visitor and checks what was gathered. The glob test shows the pattern is
 * matched against bare names at every depth. The regular file test shows that folders, the root
 * among them, are left out.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCollectorsTest {

    @TempDir
    Path dir;

    /**
     * Three files: a.txt and sub/c.txt end in .txt, b.csv does not.
     */
    private void makeTree() throws IOException {
        Files.createDirectories(dir.resolve("sub"));
        Files.writeString(dir.resolve("a.txt"), "a");
        Files.writeString(dir.resolve("b.csv"), "b");
        Files.writeString(dir.resolve("sub/c.txt"), "c");
    }

    @Test
    void globCollectorKeepsMatchingNamesOfTheWholeTree() throws IOException {
        makeTree();
        GlobFileCollector collector = new GlobFileCollector("glob:*.txt");
        Files.walkFileTree(dir, collector);
        // Two names, a.txt and sub/c.txt: the match reaches into sub, and b.csv is dropped.
        assertEquals(2, collector.pathNames.size());
        assertTrue(collector.pathNames.stream().allMatch(n -> n.endsWith(".txt")));
    }

    @Test
    void regularFileCollectorKeepsFilesNotFolders() throws IOException {
        makeTree();
        List<File> files = new ArrayList<>();
        Files.walkFileTree(dir, new RegularFileCollector(files));
        // Three files; the root and sub folders are visited but never added.
        assertEquals(3, files.size());
        assertTrue(files.stream().noneMatch(File::isDirectory));
    }
}
