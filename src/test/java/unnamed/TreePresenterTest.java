/*
 * Builds a TreePresenter over the RenameOptions of two documents, checks that the tree has one row
 * per options object and that rows are found by their document, then runs the row's two menu
 * actions. The second action makes the document active in the Session singleton. The first, with
 * verbose on, sets the options' clash mode to NONE.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

class TreePresenterTest {

    @Test
    void renameListRowsOpenTheirTargetAndToggleTheClashMode() {
        new DefaultContext(); // the program's context: a document row's menu holds the project tree's entries too
        Document3 wall = new Document3(null);
        Document3 door = new Document3(null);
        RenameOptions wallOptions = new RenameOptions(wall);
        TreePresenter presenter = new TreePresenter(List.of(wallOptions, new RenameOptions(door)));

        SceneNode root = presenter.buildTree();
        assertEquals(2, root.getChildren().size());
        NodeWrapper row = presenter.findItem(wall);
        assertSame(wallOptions, row.getNode());
        // A document that has no RenameOptions has no row, so findItem returns null.
        assertNull(presenter.findItem(new Document3(null)));

        List<MenuEntry> entries = row.getMenuItems(new MenuContext(null, row));
        assertEquals(2, entries.size());
        entries.get(1).getAction().run();
        assertSame(wall, Session.getInstance().getActiveDocument());

        // The verbose flag is static, so it is switched off in finally even when the assertion
        // fails.
        RenameOptions.setVerbose(true);
        try {
            entries.get(0).getAction().run();
            assertEquals(ClashMode.NONE, wallOptions.getMode());
        } finally {
            RenameOptions.setVerbose(false);
        }
    }
}
