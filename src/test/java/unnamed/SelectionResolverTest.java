/*
 * Checks which node SelectionResolver picks for a clicked node. An element of a closed and loaded
 * document resolves to that document, and an open or still-loading one gives null. A ready node
 * resolves to itself. Document flags and node state are changed between constructions, so each
 * resolver sees the state set just before it is made.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SelectionResolverTest {

    @Test
    void anElementOfAClosedDocumentSelectsTheDocument() {
        AppContext3 context = new DefaultContext();
        Document3 outer = new Document3(context);
        Document3 group = new Document3(context);
        outer.addChild(group);
        // An anonymous subclass is used to instantiate RowNode, and its document is set to the
        // inner group.
        RowNode node = new RowNode(context, null) { };
        node.setDocument(group);

        group.setFlag(Document3.FLAG_LOADED, true);
        assertNull(new SelectionResolver(node).getSelected()); // an open document: the element itself is picked
        // Closing the group while clearing FLAG_LOADED gives a document that is not yet loaded, so
        // nothing resolves.
        group.setFlag(Document3.FLAG_CLOSED, true);
        group.setFlag(Document3.FLAG_LOADED, false);
        assertNull(new SelectionResolver(node).getSelected()); // still loading: nothing is
        group.setFlag(Document3.FLAG_LOADED, true);
        SelectionResolver resolver = new SelectionResolver(node);
        assertSame(group, resolver.getSelected());
        assertFalse(resolver.isSelectionLocked());
        // a top-level document lies in no other one: its selection is locked
        assertTrue(new SelectionResolver(closed(outer)).isSelectionLocked());
    }

    @Test
    void aClosedDocumentInTheFrameInUseIsResolvedWithoutComboItems() {
        AppContext3 context = new DefaultContext();
        new AppContext5(null, null);
        Campaign frame = new Campaign("site", null, false);
        // The active options are global state on AppContext4, so the finally block sets them back
        // to null and leaves other tests unaffected.
        AppContext4.getInstance().setActiveOptions(frame);
        try {
            Document3 group = closed(new Document3(context));
            assertSame(group, new SelectionResolver(group).getSelected());
        } finally {
            AppContext4.getInstance().setActiveOptions(null);
        }
    }

    @Test
    void aReadyItemAsAClipSubjectIsSelectedItself() {
        RowNode node = new RowNode(new DefaultContext(), null) { };
        assertNull(new SelectionResolver(node).getSelected());
        // Without STATE_READY the resolver gives null. With it, the resolver returns the node
        // itself.
        node.setState(Node7.STATE_READY, true);
        assertSame(node, new SelectionResolver(node).getSelected());
    }

    /**
     * Sets FLAG_CLOSED and returns the same document, so it can be used inline.
     */
    private static Document3 closed(Document3 document) {
        document.setFlag(Document3.FLAG_CLOSED, true);
        return document;
    }
}
