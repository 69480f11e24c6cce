package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Mouse listener of the keyframe table of a {@link ManagerDialog}: a pop-up trigger over a row selects that row and
 * shows the dialog's menu (its {@link ManagerDialog#buildMenu(MenuContext)} entries) at the mouse.
 */
class TableMouseAdapter extends MouseAdapter {
    private final ManagerDialog dialog;
    private final JTable table;

    TableMouseAdapter(ManagerDialog dialog, JTable table) {
        this.dialog = dialog;
        this.table = table;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The pop-up trigger comes on press on some platforms and on release on others, so both
        // are checked.
        maybeShowMenu(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        maybeShowMenu(e);
    }

    private void maybeShowMenu(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        int row = table.rowAtPoint(e.getPoint());
        // A press below the last row selects nothing and shows no menu.
        if (row < 0) {
            return;
        }
        // A row that is already selected keeps the whole selection, so a multi-row selection stays
        // intact.
        if (!table.isRowSelected(row)) {
            table.setRowSelectionInterval(row, row);
        }
        new MenuContext(dialog, e).show();
    }
}
