/*
 * Builds a small reference tree of named Document3 nodes and checks that DuplicateCheckResult
 * looks for the transmitter name at any depth of it. A found name gives a result that is not
 * excluded; a name found nowhere gives an excluded one. The group key, index and category come
 * from the constructor arguments.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DuplicateCheckResultTest {

    private static Document3 document(String name) {
        Document3 document = new Document3(null);
        document.setName(name, false);
        return document;
    }

    @Test
    void flagsATransmitterNameFoundAnywhereInTheReferenceTree() {
        Document3 reference = document("DE-2");
        Document3 floor = document("floor 1");
        floor.addChild(document("RF-7"));
        reference.addChild(floor);

        // RF-7 sits under "floor 1" under the root, two levels down, while RF-8 appears nowhere in
        // the tree.
        DuplicateCheckResult duplicate = new DuplicateCheckResult("DE-1", 3, "DE-2", "RF-7", reference);
        DuplicateCheckResult unique = new DuplicateCheckResult("DE-1", 4, "DE-2", "RF-8", reference);

        assertFalse(duplicate.isExcluded(), "a name nested two levels down is found");
        assertTrue(unique.isExcluded());
        assertEquals(Category.RF_ALREADY_EXISTS_IN_DE, duplicate.getGroup());
        assertEquals("DE-1", duplicate.getGroupKey());
        assertEquals(3, duplicate.getIndex());
    }
}
