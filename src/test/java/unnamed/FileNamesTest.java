package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** Rule of the start's lock file (Main.acquireLock/cleanStaleFiles): a lock of a copy that no longer runs is stale. */
class FileNamesTest {

    @Test
    void theLockOfThisCopyIsValidAndThatOfAnEndedOneIsNot() {
        // The prefix of this running copy is a valid lock name.
        assertTrue(FileNames.isValidName(FileNames.getPrefix()));
        // No running copy has Long.MAX_VALUE as its pid.
        assertFalse(FileNames.isValidName("someone_" + Long.MAX_VALUE));
        // A name without a pid part is refused.
        assertFalse(FileNames.isValidName("nopid"));
        assertFalse(FileNames.isValidName(null));
    }

    @Test
    void namesLoseTheirExtension() {
        // Only the last extension is removed.
        assertEquals(Paths.get("scan.part"), FileNames.withoutExtension(Paths.get("scan.part.e57")));
    }
}
