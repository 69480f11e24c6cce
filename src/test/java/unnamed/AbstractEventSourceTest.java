/*
 * Checks that an event source over a tree of actors reports its items, and that firing a removal
 * takes an item out of both containsItem and the tree it builds. The nested Source returns a fixed
 * tree and has no listeners or refresh work, so only the base class's handling of that tree is
 * tested.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class AbstractEventSourceTest {

    /** A data source over a given tree of actors, with no listeners. */
    static class Source extends AbstractEventSource {
        /**
         * Sets the inherited items field directly, so createItems can hand back the same tree.
         */
        Source(TreeNode9 tree) {
            items = tree;
        }

        @Override
        protected TreeNode9 createItems(Object caller) {
            return items;
        }

        @Override
        protected void refresh() {
        }

        @Override
        public StateListener[] getListeners() {
            return new StateListener[0];
        }

        @Override
        public String getName() {
            return "source";
        }

        @Override
        public String getTitle() {
            return "source";
        }

        @Override
        public String getDescription() {
            return "";
        }
    }

    @Test
    void theTreeTableShowsTheSourcesItemsAndARemovedItemLeavesThem() {
        Actor first = List::of;
        Actor second = List::of;
        TreeNode9 tree = new TreeNode9(null);
        tree.addChild(first);
        tree.addChild(second);
        Source source = new Source(tree);

        // the rows a DraggableTreeTable builds from its data source
        assertEquals(2, source.buildTree(true).getChildren().size());
        assertTrue(source.containsItem(first));

        // The removal is fired with a one-element list; afterwards only the second actor is left,
        // both in the lookup and in a freshly built tree.
        source.fireRemoved(List.of(first));
        assertFalse(source.containsItem(first));
        assertTrue(source.containsItem(second));
        assertEquals(1, source.buildTree(true).getChildren().size());
    }
}
