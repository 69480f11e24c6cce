/*
 * Shows that CachedFile keeps the length and existence it saw when it was built until
 * cacheAttributes reads them again.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CachedFileTest {

    @Test
    void keepsTheLengthAndExistenceItSawWhenMade(@TempDir Path dir) throws IOException {
        File plain = Files.writeString(dir.resolve("a.txt"), "abc").toFile();
        CachedFile file = new CachedFile(plain);
        // The file grows on disk, but the cached length stays 3, and after the delete it still
        // counts as existing.
        Files.writeString(plain.toPath(), "abcdefgh");
        assertEquals(3, file.length());
        Files.delete(plain.toPath());
        assertTrue(file.exists());

        // Reading again sees that the file is gone: its length is 0 and it no longer exists.
        file.cacheAttributes();
        assertEquals(0, file.length());
        assertTrue(!file.exists());
    }
}
