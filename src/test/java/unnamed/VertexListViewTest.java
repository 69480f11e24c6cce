/*
 * Tests the static vertex table filler and the vertex-table view built over a polygon. The filler
 * writes one row per vertex with distances to its neighbours and returns the summed edge length.
 * The first test reuses one table, scroll pane and panel across three calls, so each call must
 * resize the rows as well as refill them. The second test checks that a row selection in the view
 * is passed back to the polygon's selected index.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import geom.FloatPoint3;

class VertexListViewTest {
    private static final FloatPoint3 A = new FloatPoint3(0, 0, 0), B = new FloatPoint3(3, 4, 0),
            C = new FloatPoint3(3, 4, 12);

    @Test
    void listsTheVerticesWithNeighbourDistancesAndFollowsTheSelection() {
        // The model starts with no rows and three columns: the vertex number, the point and the
        // distance.
        JTable table = new JTable(new DefaultTableModel(new Object[0][], new Object[] { "", "point", "distance" }));
        JScrollPane scroll = new JScrollPane(table);
        JPanel panel = new JPanel();
        Context3 context = new Context3(null);

        // Edges are A→B = sqrt(9+16) = 5 and B→C = sqrt(144) = 12, so the open polyline (false) is
        // 17 long; the 1 is the row to select.
        float length = VertexListView.updateDistanceTable(table, scroll, panel, null, List.of(A, B, C), false, 1, context);
        assertEquals(17f, length, 1e-4f);
        assertEquals(3, table.getRowCount());
        // The first column holds the vertex number as a string, one-based, so row index 2 reads
        // "3".
        assertEquals("3", table.getValueAt(2, 0));
        assertNotEquals(table.getValueAt(1, 2), table.getValueAt(2, 2));
        assertEquals(1, table.getSelectedRow());

        // a closed polygon counts the closing edge; a vertex less drops the stale row
        assertEquals(30f, VertexListView.updateDistanceTable(table, scroll, panel, null, List.of(A, B, C), true, -1, context), 1e-4f);
        // Closing C→A adds sqrt(9+16+144) = 13, giving 30 above; with only A and B the single edge
        // is 5, and the table shrinks from 3 rows to 2.
        assertEquals(5f, VertexListView.updateDistanceTable(table, scroll, panel, null, List.of(A, B), false, -1, context), 1e-4f);
        assertEquals(2, table.getRowCount());
    }

    /** Selecting a row of the view over a polygon selects that vertex of the polygon. */
    @Test
    void selectingARowSelectsThePolygonsVertex() {
        // The disc needs a campaign to be built; its points are the same three vertices as above.
        Disc disc = new Disc(null, new Campaign("scan", Path.of("a"), false));
        disc.setPoints(List.of(A, B, C));
        VertexListView view = (VertexListView) new ListItem(new Message2("vertices"), ShapeKey.VERTEX_TABLE, disc,
                List.of(), null).build();
        // The component is requested before the table's selection is set, and the test depends on
        // that order.
        view.getComponent();
        view.table.setRowSelectionInterval(2, 2);
        assertEquals(2, disc.getSelectedIndex());
    }
}
