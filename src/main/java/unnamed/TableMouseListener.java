package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Mouse listener of a table: shows a pop-up menu for the row under the mouse (selecting it first), clears the
 * hovered row of a table editor's {@link ObjectTable} when the mouse leaves it, or hands the events on to the
 * window that owns the table.
 */
class TableMouseListener extends MouseAdapter {
    private final MouseListener delegate;
    private final JTable table;
    private final JPopupMenu menu;

    /** Hands the table's mouse events on to its window. */
    TableMouseListener(MouseListener owner) {
        // Events go only to the owner. Table and menu are null, so no pop-up shows.
        this(owner, null, null);
    }

    /** Clears the hovered row of the editor's table when the mouse leaves it. */
    TableMouseListener(TableEditor owner) {
        // With no delegate and no table, only mouseExited acts, clearing the hover of the
        // ObjectTable the event came from.
        this(null, null, null);
    }

    /** Shows the menu for the row under the mouse. */
    TableMouseListener(JTable table, JPopupMenu menu) {
        this(null, table, menu);
    }

    private TableMouseListener(MouseListener delegate, JTable table, JPopupMenu menu) {
        this.delegate = delegate;
        this.table = table;
        this.menu = menu;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (delegate != null) {
            delegate.mouseClicked(e);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (delegate != null) {
            delegate.mousePressed(e);
        }
        // Checked on both press and release because the pop-up trigger differs across platforms.
        maybeShowPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (delegate != null) {
            delegate.mouseReleased(e);
        }
        maybeShowPopup(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (delegate != null) {
            delegate.mouseEntered(e);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (delegate != null) {
            delegate.mouseExited(e);
        } else if (table == null && e.getSource() instanceof ObjectTable objectTable
                && objectTable.hoverIndex != null && objectTable.hoverIndex.getAndSet(-1) != -1) {
            // getAndSet tells whether a row was hovered, so the table repaints only then.
            objectTable.repaint();
        }
    }

    private void maybeShowPopup(MouseEvent e) {
        // Without a table no menu shows, whatever the trigger.
        if (!e.isPopupTrigger() || table == null) {
            return;
        }
        JTable target = table;
        int row = target.rowAtPoint(e.getPoint());
        if (row < 0) {
            return;
        }
        if (!target.isRowSelected(row)) {
            // Selects the row under the mouse unless it is already selected, keeping a multi-row
            // selection.
            target.setRowSelectionInterval(row, row);
        }
        // With no menu, the row is still selected.
        if (menu != null) {
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
