/*
 * Walks a temporary folder tree with a LoggingGlobFileCollector used as the file visitor of
 * Files.walkFileTree, then reads the paths it gathered in pathNames.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job: collect the files that match a glob pattern while walking a folder tree. */
class LoggingGlobFileCollectorTest {

    @TempDir
    Path dir;

    @Test
    void collectsMatchingFilesOfTheWholeTree() throws Exception {
        Files.createDirectories(dir.resolve("a/b"));
        Files.writeString(dir.resolve("one.e57"), "");
        Files.writeString(dir.resolve("a/b/two.e57"), "");
        Files.writeString(dir.resolve("a/skip.txt"), "");

        // "glob:*.e57" also picks up the nested a/b/two.e57, so it is matched against file names,
        // not the whole relative path; skip.txt is left out.
        LoggingGlobFileCollector collector = new LoggingGlobFileCollector("glob:*.e57");
        Files.walkFileTree(dir, collector);

        // Sorting makes the comparison independent of the order the walk visits files in.
        List<String> found = collector.pathNames.stream().sorted().toList();
        assertEquals(List.of(dir.resolve("a/b/two.e57").toString(), dir.resolve("one.e57").toString()), found);
    }
}
