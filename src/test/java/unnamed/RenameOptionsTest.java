/*
 * Checks that RenameOptions over a named archive starts in clash mode, not enabled, with the
 * archive's name and the lookup's default threshold, and that each toggleClashMode call flips both
 * its own flag and the active state of that archive's entry in the shared AttributeLookup.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Per-object options in the selection tree: the clash check of an archive toggles and the lookup keeps its state. */
class RenameOptionsTest {

    @Test
    void togglingTheClashCheckSwitchesItAndRecordsItForTheArchive() {
        Document3 archive = new Document3(null);
        archive.setName("survey", false);
        RenameOptions options = new RenameOptions(archive);
        assertTrue(options.isClashMode());
        assertFalse(options.isEnabled());
        assertEquals("survey", options.getName());
        assertEquals(AttributeLookup.getInstance().getDefaultThreshold(), options.getThreshold());

        options.toggleClashMode();
        assertFalse(options.isClashMode());
        // The entry is matched by identity with the archive; orElseThrow fails the test if the
        // first toggle registered none.
        AttributeLookup.Entry entry = AttributeLookup.getInstance().getEntries().stream()
                .filter(e -> e.getTarget() == archive).findFirst().orElseThrow();
        assertFalse(entry.isActive());

        options.toggleClashMode();
        assertTrue(options.isClashMode());
        // The entry captured earlier now reads active again, so the lookup updates that same entry
        // in place.
        assertTrue(entry.isActive());
        assertSame(archive, options.getTarget());
    }
}
