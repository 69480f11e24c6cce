/*
 * Tests the static file helpers in Checks against a JUnit temporary folder: emptying and deleting
 * trees, extension tests and rewrites, filtered listing, a SHA-256 sum file compared with a
 * folder, and the prepare/finish pair around an output folder. Each test writes its own files
 * first, so the assertions rest only on what it made.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules of the shared file checks that the export, import and start jobs rest on. */
class ChecksTest {

    @TempDir
    Path dir;

    @Test
    void clearDirectoryEmptiesAFolderTreeButKeepsTheFolder() throws Exception {
        Path sub = Files.createDirectories(dir.resolve("a/b"));
        Files.writeString(sub.resolve("x.txt"), "x");
        Files.writeString(dir.resolve("y.txt"), "y");

        // clearDirectory removes the nested a/b branch and both files but leaves dir itself, as
        // the next two checks confirm.
        assertTrue(Checks.clearDirectory(dir));
        assertTrue(Files.isDirectory(dir));
        try (var left = Files.list(dir)) {
            assertEquals(0, left.count());
        }
        assertTrue(Checks.delete(dir.resolve("missing")), "deleting what is not there succeeds");
    }

    @Test
    void extensionRulesTakeTextsAndFileTypes() {
        Path file = dir.resolve("report.CSV");
        // The match ignores case: report.CSV has the extension csv.
        assertTrue(Checks.hasExtension(file, "csv"));
        assertTrue(Checks.hasExtension(file, new FileExtension("csv")));
        assertFalse(Checks.hasExtension(file, ".txt"));

        // With true the new extension is appended after the old one. With false it replaces it,
        // and the argument may carry a leading dot.
        assertEquals(dir.resolve("report.CSV.txt"), Checks.withExtension(file, "txt", true));
        assertEquals(dir.resolve("report.txt"), Checks.withExtension(file, ".txt", false));
        // Only the last extension is stripped.
        assertEquals("archive.tar", Checks.stripExtension("archive.tar.gz"));
    }

    @Test
    void listFilesFiltersByExtensionAndRecursesOnlyWhenAsked() throws Exception {
        Files.writeString(dir.resolve("a.lic"), "1");
        Files.writeString(dir.resolve("b.txt"), "2");
        Files.createDirectories(dir.resolve("sub"));
        Files.writeString(dir.resolve("sub/c.lic"), "3");

        // Without recursion only a.lic counts; with recursion sub/c.lic is added.
        assertEquals(1, Checks.findFiles(dir.toFile(), new FileExtension("lic"), false).size());
        assertEquals(2, Checks.findFiles(dir.toFile(), new FileExtension("lic"), true).size());
        // A null filter keeps both top-level files, and the sub folder itself is not counted.
        assertEquals(2, Checks.listFiles(dir.toFile(), null, false).size());
    }

    @Test
    void checksumFileMustMatchTheFolder() throws Exception {
        Path plugins = Files.createDirectories(dir.resolve("plugins"));
        Files.writeString(plugins.resolve("p.txt"), "plugin");
        Path sum = dir.resolve("plugins.sha256");
        // The sum file follows the sha256sum line layout, checksum, two spaces, then the folder
        // name, built from the helper's own checksum of the folder.
        Files.writeString(sum, Checks.checksum(plugins) + "  plugins\n");
        assertTrue(Checks.verify(sum, plugins));

        Files.writeString(plugins.resolve("p.txt"), "changed");
        // Changing a file's content breaks the match, and a sum file that does not exist gives
        // false rather than an exception.
        assertFalse(Checks.verify(sum, plugins));
        assertFalse(Checks.verify(dir.resolve("none.sha256"), plugins));
    }

    @Test
    void finishRemovesAnOutputFolderLeftEmpty() throws Exception {
        Path out = dir.resolve("out");
        assertTrue(Checks.prepare(out, false));
        // finish removes an output folder that prepare made and nothing filled.
        assertTrue(Checks.finish(out, false));
        assertFalse(Files.exists(out));

        assertTrue(Checks.prepare(out, false));
        Files.writeString(out.resolve("r.txt"), "r");
        // Once a file is written into it, the folder is kept.
        assertTrue(Checks.finish(out, false));
        assertTrue(new File(out.toFile(), "r.txt").exists());
    }
}
