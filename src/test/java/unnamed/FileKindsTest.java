/*
 * Checks FileExtension in two ways: how it puts its extension on a name or a path, and how it
 * filters files, both as a Swing chooser filter and through its own accept methods. Built from
 * "project.myp", it keeps only "myp" as its extension.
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

/** The file kinds the file choosers and the program's own files rest on: naming a file of a kind, and filtering by kind. */
class FileKindsTest {

    @Test
    void aFileNameIsGivenTheKindsExtensionOnce(@TempDir Path dir) {
        FileExtension myp = new FileExtension("project.myp");
        assertEquals("myp", myp.getExtension());
        // A name that already ends in .myp is left as it is.
        assertEquals("site.myp", myp.applyExtension("site.myp", false));
        // With false the old extension stays and .myp is appended; with true, as on the next line,
        // the old extension is replaced.
        assertEquals("report.txt.myp", myp.applyExtension("report.txt", false));
        assertEquals("report.myp", myp.applyExtension("report.txt", true));
        // applyTo does the same on a path and keeps its folder: a.bin becomes a.myp.
        assertEquals(dir.resolve("a.myp"), myp.applyTo(dir.resolve("a.bin"), true));
    }

    @Test
    void theChooserFilterOfAKindTakesFoldersAndFilesOfThatKindOnly(@TempDir Path dir) throws Exception {
        FileExtension myp = new FileExtension("myp");
        File project = Files.createFile(dir.resolve("p.myp")).toFile();
        File other = Files.createFile(dir.resolve("p.txt")).toFile();

        TypeFileFilter filter = myp.getDescriptor();
        // The chooser description is the extension with a leading dot.
        assertEquals(".myp", filter.getDescription());
        assertTrue(filter.accept(project));
        // The chooser filter also takes folders, so the user can move through them; myp.accept is
        // checked on files only.
        assertTrue(filter.accept(dir.toFile()));
        assertFalse(filter.accept(other));

        assertTrue(myp.accept(project));
        assertFalse(myp.accept(other));
        // ALL_FILES takes a file of any extension.
        assertTrue(FileExtension.ALL_FILES.accepts(other));
    }
}
