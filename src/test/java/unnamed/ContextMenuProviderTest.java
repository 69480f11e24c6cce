/*
 * Sets a fresh PagePanel on the shared Session, builds a library root holding two documents, and
 * runs actions found in one document's menu items. One test checks that a document moves into the
 * currently selected one. The other checks that a marked sphere nested two documents deep is
 * finished by the second action entry.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ContextMenuProviderTest {

    @Test
    void aDocumentsMenuMovesItIntoTheCurrentDocument() {
        AppContext3 context = new DefaultContext();
        Session.getInstance().setPanel(new PagePanel(context));
        Document3 root = new Library(context, null).getRoot();
        Document3 target = new Document3(context);
        Document3 moved = new Document3(context);
        root.addChild(target);
        root.addChild(moved);
        // Selecting target makes it the current document, which the move action uses as the
        // destination.
        Session.getInstance().selectArchive(target);

        List<MenuEntry> entries = new ArrayList<>(moved.getItems(new MenuContext(null, moved)));
        // The last entry of the document's menu is the move-into submenu.
        Menu moveInto = (Menu) entries.get(entries.size() - 1);
        moveInto.getEntries().get(1).getAction().run(); // pick a document..., move into the current one

        assertSame(target, moved.getParent());
    }

    @Test
    void aDocumentsSecondEntryCommitsTheMarkedNodesBelowIt() {
        AppContext3 context = new DefaultContext();
        Session.getInstance().setPanel(new PagePanel(context));
        Document3 root = new Library(context, null).getRoot();
        Document3 outer = new Document3(context);
        Document3 inner = new Document3(context);
        SphereObject sphere = new SphereObject(null, null);
        sphere.setMarked(true);
        root.addChild(outer);
        outer.addChild(inner);
        inner.add(sphere);
        Session.getInstance().selectArchive(root);

        // Only ActionProperty entries are kept, and the first is skipped so that the second one
        // runs.
        outer.getItems(new MenuContext(null, outer)).stream().filter(ActionProperty.class::isInstance)
                .skip(1).findFirst().orElseThrow().getAction().run();

        // The sphere sits in inner, below outer, so the commit reached marked nodes more than one
        // level down.
        assertTrue(sphere.isFinished());
    }
}
