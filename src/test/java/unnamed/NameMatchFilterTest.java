/*
 * Creates three files in a temporary folder and lists them through a NameMatchFilter for survey.
 * Only the name equal to it, ignoring case, is listed. A padded upper-case name is also accepted,
 * and a name with a suffix is not.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file-name filter of a library: file names match the library name whatever their case or surrounding blanks. */
class NameMatchFilterTest {

    @Test
    void listsOnlyTheFilesNamedLikeTheLibrary(@TempDir Path dir) throws Exception {
        Files.createFile(dir.resolve("Survey"));
        // survey2 shows that sharing a prefix with the library name is not enough to match.
        Files.createFile(dir.resolve("survey2"));
        Files.createFile(dir.resolve("other"));
        NameMatchFilter filter = new NameMatchFilter(null, "survey");

        String[] names = dir.toFile().list(filter);
        // Sorted because File.list gives the names in no set order.
        Arrays.sort(names);
        assertArrayEquals(new String[] {"Survey"}, names);
        assertTrue(filter.accept(new File("."), " SURVEY "));
        assertFalse(filter.accept(new File("."), "Survey.bak"));
    }
}
