/*
 * Tests that ChoiceSource.loadDocument refuses input that is not a track document and leaves the
 * session without groups.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/** LoadFileAction's read of a track document into the session. */
class ChoiceSourceLoadTest {

    @Test
    void aFileThatIsNoTrackDocumentIsNotOpened() {
        ChoiceSource session = new ChoiceSource(null);
        // A single byte, 7, is enough to be refused.
        assertFalse(session.loadDocument(new CountingDataInput(new ByteArrayInputStream(new byte[] {7})), null));
        assertTrue(session.getGroups().isEmpty());
    }
}
