/*
 * Tests the path and link values that ChangeSource holds and its folder clean-up, each against a
 * fresh JUnit temporary folder. Resolution is checked for an existing file, a missing file with
 * and without the existence requirement, an empty text and a file URI turned back into a path.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The value of path and link editors, and the clean-up after a publish copy. */
class ChangeSourceTest {
    @TempDir
    Path dir;

    @Test
    void resolvesOnlyValidAndRequiredLocations() throws IOException {
        Path file = Files.createFile(dir.resolve("a.txt"));

        assertNotNull(new ChangeSource(file.toString(), Path.class).resolve(true));
        // b.txt is never created, so resolve(true), which demands an existing file, gives null,
        // while the plain resolve() on the next line still gives a path.
        assertNull(new ChangeSource(dir.resolve("b.txt").toString(), Path.class).resolve(true));
        assertNotNull(new ChangeSource(dir.resolve("b.txt").toString(), Path.class).resolve());
        assertNull(new ChangeSource("", Path.class).resolve());
        assertEquals(file, new ChangeSource(file.toUri().toString(), URI.class).getPath());
        // With the third argument true, exists() holds for a web address that has no local file.
        assertTrue(new ChangeSource("https://example.org/x", URI.class, true).exists());
    }

    @Test
    void cleanRemovesEmptyFoldersOnly() throws IOException {
        Files.createDirectories(dir.resolve("empty/inner"));
        Files.createDirectories(dir.resolve("full"));
        Files.writeString(dir.resolve("full/page.png"), "x");

        ChangeSource.clean(dir);

        // empty/inner held no file, so both levels go, while full stays because it holds page.png.
        assertFalse(Files.exists(dir.resolve("empty")));
        assertTrue(Files.exists(dir.resolve("full/page.png")));
    }
}
