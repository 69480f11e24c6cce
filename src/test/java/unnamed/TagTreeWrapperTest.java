/*
 * Checks that a TagTreeWrapper node takes its menu entries, label and properties from the tag it
 * wraps, and that asking it for entries also places them in the MenuContext passed in.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.Icon;

import org.junit.jupiter.api.Test;

class TagTreeWrapperTest {

    /** A tag that offers one menu entry and one property. */
    static class Tag implements Addressable, ActionHandler {
        public NodePayload copy() { return new Tag(); }
        public Stream<PropertyKey> streamChildren() { return Stream.empty(); }
        public String getLabel() { return "wall"; }
        /**
         * Answers red for the key colour and null for any other key, ignoring the context.
         */
        public Object lookupProperty(String key, String... context) { return "colour".equals(key) ? "red" : null; }
        public Collection<MenuEntry> findLinks(MenuContext context) { return List.of(); }
        public Collection<MenuEntry> getItems(MenuContext context) {
            // The single entry is labelled Hide and has no icon.
            return List.of(new ActionProperty("Hide", false, (Icon) null, null));
        }
    }

    @Test
    void tagNodeOffersItsTagsMenuEntriesAndProperties() {
        TagTreeWrapper root = TagTreeWrapper.create();
        TagTreeWrapper node = new TagTreeWrapper(root, new Tag());
        MenuContext context = new MenuContext(node, new Point());

        assertEquals(List.of("Hide"), node.getItems(context).stream().map(MenuEntry::getLabel).toList());
        // Asking the node for items also filled the context's own item list, so both hold Hide.
        assertEquals(List.of("Hide"), context.items().stream().map(MenuEntry::getLabel).toList());
        assertEquals("wall", node.getLabel());
        assertEquals("red", node.lookupProperty("colour"));

        // a node without a menu-giving tag offers an empty menu
        assertTrue(root.createNode().getItems(context).isEmpty());
    }
}
