/*
 * Tests that selecting a row of a ClickCountTablePanel makes its node the session's current
 * selection. The panel shows the tree of a Controller whose model holds one RowNode.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClickCountTablePanelTest {

    @Test
    void selectingARowSelectsItsItemInTheSession() {
        AppContext3 context = new DefaultContext();
        Session.getInstance().setPanel(new PagePanel(context));
        RowNode row = new RowNode(context, null) { };
        Document3 model = new Document3(context);
        model.add(row);
        Controller source = new Controller(context, null);
        source.setModel(model);
        ClickCountTablePanel table = new ClickCountTablePanel(source, new FilteredTreeTableModel(source.getRoot(),
                List.of("Name"), List.of("name")), new Settings3(), false, 100, new Settings3(), new Settings3(),
                new ArrayList<>(), null);
        // Expanding first makes the RowNode visible as row 0, which the selection below relies on.
        table.expandAll();

        table.setRowSelectionInterval(0, 0);

        assertSame(row, Session.getCurrentSelectedNode());
    }
}
