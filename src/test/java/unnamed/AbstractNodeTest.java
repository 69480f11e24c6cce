package unnamed;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A node that lies under no other node yet is moved under one. */
class AbstractNodeTest {

    @Test
    void aNodeWithNoParentIsMovedUnderAnother() {
        Document3 group = new Document3(null);
        Document3 document = new Document3(null);
        assertTrue(document.attachChild(group));
        assertSame(group, document.getParent());
        assertSame(document, group.getChild(0));
    }
}
