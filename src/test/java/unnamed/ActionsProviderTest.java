/*
 * Checks that a menu entry built for a row linked to a parent row selects that parent when run,
 * read back through the session's current selection.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ActionsProviderTest {

    @Test
    void aRowsMenuSelectsTheRowItHangsFrom() {
        AppContext3 context = new DefaultContext();
        Session.getInstance().setPanel(new PagePanel(context));
        RowNode row = new RowNode(context, null) { };
        RowNode parent = new RowNode(context, null) { };
        row.setLink(parent);
        ActionsProvider provider = new ActionsProvider(new Controller(context, null), row);

        // The entries are copied into a list so the third one, at index 2, can be picked by
        // position.
        List<MenuEntry> entries = new ArrayList<>(provider.entriesFor(new MenuContext(null, provider)));
        entries.get(2).getAction().run(); // open, render; then the parent's: select, open, render

        assertSame(parent, Session.getCurrentSelectedNode());
    }
}
