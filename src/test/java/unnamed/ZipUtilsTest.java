/*
 * Builds small folder trees under a JUnit temporary directory and checks the zip helpers. A folder
 * zipped with a comment must return that comment and extract to the same relative paths and
 * contents. Zipping a missing folder must return false. zipDirectory must write the archive next
 * to the folder and name it after the folder.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job: zip a folder with a comment and unzip it again (ZipUtils). */
class ZipUtilsTest {

    /**
     * JUnit injects a fresh directory for each test and removes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void zipAndExtractKeepTheFolderTree() throws Exception {
        // A single call creates both export and export/sub, and returns the sub path.
        Path src = Files.createDirectories(dir.resolve("export/sub"));
        Files.writeString(src.resolve("a.txt"), "alpha");
        Files.writeString(dir.resolve("export/b.txt"), "beta");
        Path zip = dir.resolve("export.zip");

        assertTrue(ZipUtils.zipDirectoryTo(dir.resolve("export"), "header", zip, false));
        assertEquals("header", ZipUtils.readZipComment(zip.toFile()));

        Path dest = dir.resolve("unzipped");
        assertTrue(ZipUtils.extractFile(zip.toFile(), dest, false));
        // Archive entries are relative to export, so sub/a.txt lands directly under dest, with no
        // export prefix.
        assertEquals("alpha", Files.readString(dest.resolve("sub/a.txt")));
        assertEquals("beta", Files.readString(dest.resolve("b.txt")));
    }

    @Test
    void zippingAMissingFolderFails() {
        // The source folder does not exist and the comment is null; the call must report false
        // rather than throw.
        assertFalse(ZipUtils.zipDirectoryTo(dir.resolve("none"), null, dir.resolve("x.zip"), false));
    }

    @Test
    void zipDirectoryNamesTheArchiveAfterTheFolder() throws Exception {
        Path src = Files.createDirectories(dir.resolve("pack"));
        Files.writeString(src.resolve("c.txt"), "c");
        assertTrue(ZipUtils.zipDirectory(src, null, new FileExtension("zip"), false));
        // The archive is expected as pack.zip in the parent of pack, with its extension taken from
        // FileExtension("zip").
        assertTrue(Files.isRegularFile(dir.resolve("pack.zip")));
    }
}
