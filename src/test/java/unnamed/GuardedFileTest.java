/*
 * Checks that a GuardedFile records each call made on it, as read through FileUtil2.accessCount.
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

class GuardedFileTest {

    @TempDir
    Path dir;

    @Test
    void recordsEveryAccess() throws IOException {
        File plain = Files.writeString(dir.resolve("a.txt"), "abc").toFile();
        GuardedFile file = new GuardedFile(plain.getPath());
        // The count is taken after construction so the constructor's own accesses are excluded.
        // The exists and length calls should then add one each.
        int created = FileUtil2.accessCount(file);
        assertTrue(file.exists());
        assertEquals(3, file.length());
        assertEquals(created + 2, FileUtil2.accessCount(file));
    }
}
