/*
 * Ties the enabled state to the mouse cursor: the cursor shows waiting while the tree table is
 * disabled and is the default while it is enabled.
 */
package unnamed;

import java.awt.Cursor;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableModel;

class CursorTreeTable extends JXTreeTable {
    final TreeDialog owner;

    CursorTreeTable(TreeDialog owner, TreeTableModel tableModel) {
        super(tableModel);
        this.owner = owner;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setCursor(new Cursor(enabled ? Cursor.DEFAULT_CURSOR
                : Cursor.WAIT_CURSOR));
    }

}
