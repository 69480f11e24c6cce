/*
 * Three rows are added straight to the underlying row list: one E57RGBBW and two PANO, with names
 * that differ only in case. They are then searched, counted, updated, narrowed and removed through
 * the model.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The batch file list: find rows by a column's text, count them by colour mode, show their state, remove them. */
class RowTableModelTest {

    @Test
    void findsCountsUpdatesAndRemovesRows() {
        RowTableModel table = new RowTableModel();
        FileEntry2 scan = new FileEntry2(table, new File("a.e57"), ColorMode.E57RGBBW, "", 8, 0, "Hall");
        FileEntry2 pano = new FileEntry2(table, new File("b.jpg"), ColorMode.PANO, "", 8, 1, "Roof");
        FileEntry2 other = new FileEntry2(table, new File("c.jpg"), ColorMode.PANO, "", 8, 2, "hall");
        table.getModel2().getRows().addAll(List.of(scan, pano, other));

        int name = FileColumn.NAME.index();
        // Matching ignores case, so ROOF finds row 1, hall first finds Hall, and a value with no
        // match gives -1.
        assertEquals(1, table.indexOfValue("ROOF", name, null));
        assertSame(scan, table.findRow("hall", name, null));
        assertSame(other, table.findRow("hall", name, scan)); // the current row is skipped
        assertEquals(-1, table.indexOfValue("cellar", name, null));
        // Rows are counted when their colour mode is in the list: two PANO rows, then three once
        // E57RGBBW is added.
        assertEquals(2, table.countMatching(List.of(ColorMode.PANO)));
        assertEquals(3, table.countMatching(List.of(ColorMode.PANO, ColorMode.E57RGBBW)));

        // Progress 40 on row 1 shows as "40%" in its status column.
        pano.setProgress(40);
        assertEquals("40%", table.getTable().getValueAt(1, FileColumn.STATUS.index()));

        table.hideColumn(FileColumn.FILETYPE.index());
        // A hidden column keeps its index and only drops to zero maximum width.
        assertEquals(0, table.getTable().getColumnModel().getColumn(FileColumn.FILETYPE.index()).getMaxWidth());

        // Removing row 0 shifts the others up, and asking for index 2, now past the end, gives
        // null rather than throwing.
        table.removeRow(0);
        assertSame(pano, table.getRow(0));
        assertNull(table.getRow(2));
        table.removeAllRows();
        assertEquals(0, table.getRowCount2());
    }
}
