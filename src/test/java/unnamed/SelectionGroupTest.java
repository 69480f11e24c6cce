/*
 * Checks that SelectionGroup treats several picked nodes as one object. It splits them into leaves
 * and documents, finds a node through a selected document, reports counts, and passes a name or
 * comment given to it on to the nodes and documents it holds. Each node is built with null context
 * and campaign, so only the grouping and property logic runs.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class SelectionGroupTest {
    @Test
    void aMultiSelectionActsAsOneObject() {
        Node7 single = new SphereObject(null, null);
        Node7 inside = new SphereObject(null, null);
        Node7 elsewhere = new SphereObject(null, null);
        Document3 document = new Document3(null);
        // Attaching inside to document makes it reachable through the document, which containsNode
        // and getLeafNodes rely on below.
        inside.attach(document, null, true, false, false, false);

        // a node whose document is selected too is reached through the document, not twice
        SelectionGroup group = new SelectionGroup(List.of(single, document, inside));
        assertEquals(List.of(single), group.getLeaves());
        assertEquals(List.of(document), group.getGroups());
        assertTrue(group.containsNode(inside));
        assertTrue(group.containsNode(single));
        assertFalse(group.containsNode(elsewhere));
        // Three nodes were given, so the selected count is 3. The impacted count comes back as
        // text, "2", which equals one leaf plus one group.
        assertEquals(3, group.getValue(ItemEvent2.COUNTSELECTED));
        assertEquals("2", group.getValue(ItemEvent2.COUNTIMPACTED));
        assertTrue(group.getLeafNodes().contains(inside));
        assertFalse(group.applyValue(ItemEvent2.COUNTSELECTED, 5, true), "counts are read-only");
    }

    /** A value given to the selection reaches each of its nodes: a name renames them, a comment describes them. */
    @Test
    void aCommonPropertyGivenToTheSelectionIsSetOnEachNode() {
        Node7 first = new SphereObject(null, null);
        Node7 second = new SphereObject(null, null);
        SelectionGroup group = new SelectionGroup(List.of(first, second));
        // applyValue returns true once the value is taken. The last argument is true in every call
        // here.
        assertTrue(group.applyValue(CommonProperty.NAME, "pipe", true));
        assertEquals("pipe", first.getValue(CommonProperty.NAME));
        // toString is checked on the second node to show that the new name is also what the node
        // displays as.
        assertEquals("pipe", second.toString());
        assertTrue(group.applyValue(CommonProperty.COMMENT, "to paint", true));
        assertEquals("to paint", first.getDescription());
    }

    /** A document in the selection is renamed and described the same way. */
    @Test
    void aDocumentInTheSelectionTakesTheNameAndComment() {
        Document3 document = new Document3(null);
        document.setName("level 1", false);
        SelectionGroup group = new SelectionGroup(List.of(document));
        assertTrue(group.applyValue(CommonProperty.NAME, "valve", true));
        assertEquals("valve", document.toString());
        assertTrue(group.applyValue(CommonProperty.COMMENT, "zone", true));
        assertEquals("zone", document.getDescription());
    }
}
