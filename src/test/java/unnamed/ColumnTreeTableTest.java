/*
 * Builds a tree of scene nodes from an interval group, wraps it in a filtered tree-table model
 * with one "Name" column, and checks the ColumnTreeTable that shows it. One test counts the rows
 * after expanding everything. The other presses the right button below the only row and checks
 * that no row is selected.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.MouseEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ColumnTreeTableTest {

    @Test
    void intervalsTabShowsOneRowPerKeyInterval() {
        Interval opening = new Interval();
        Interval closing = new Interval();
        IntervalGroup group = new IntervalGroup(null);
        group.setIntervals(List.of(opening, closing));
        SceneNode tree = group.toElement();
        // The child at index 1 holds a ScriptExpression whose context is the second interval and
        // whose parser is the group, so the children follow the order of the interval list.
        ScriptExpression second = (ScriptExpression) tree.getChildren().get(1).getOwner().getValue();
        assertSame(closing, second.getContext());
        assertSame(group, second.getParser());

        FilteredTreeTableModel model = new FilteredTreeTableModel(tree, List.of("Name"), List.of("name"));
        ColumnTreeTable table = new ColumnTreeTable(group, model, new String[0], new Settings3(), false, 100,
                new Settings3(), new Settings3(), new ArrayList<>(), null);
        table.expandAll();
        // After expandAll, two intervals give exactly two rows, so the count matches one row per
        // interval.
        assertEquals(2, table.getRowCount());
    }

    @Test
    void aRightClickBelowTheRowsWithNoneSelectedOpensNothing() {
        IntervalGroup group = new IntervalGroup(null);
        group.setIntervals(List.of(new Interval()));
        ColumnTreeTable table = new ColumnTreeTable(group, new FilteredTreeTableModel(group.toElement(), List.of("Name"),
                List.of("name")), new String[0], new Settings3(), false, 100, new Settings3(), new Settings3(), new ArrayList<>(), null);
        // The press is at x 5, y 500, with button 3 and the popup-trigger flag set, and no row is
        // selected beforehand. The test relies on y 500 lying below the only row.
        table.mousePressed(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 500, 1, true, MouseEvent.BUTTON3));
        // A value of -1 means the press selected nothing, not even the row nearest the click.
        assertEquals(-1, table.getSelectedRow());
    }
}
