package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

/**
 * Mouse of the waypoint table of a {@link PositionEditor}: a click in the id column (the first) removes that
 * waypoint from the route after a confirm; the ids of the waypoints after it move up.
 */
class TableClickListener extends MouseAdapter {
    final PositionEditor owner;

    TableClickListener(PositionEditor owner) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Acts on the table's selected row and column, not on the pressed point.
        int row = owner.table.getSelectedRow();
        // The size check covers a table that holds more rows than the route has waypoints.
        if (row < 0 || owner.table.getSelectedColumn() != 0 || row >= owner.route.getWaypoints().size()) {
            return;
        }
        if (JOptionPane.showConfirmDialog(owner, "Remove waypoint " + row + "?", owner.getTitle(),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            removeRow(row);
        }
    }

    /** Removes the waypoint of the row and renumbers the rows after it. */
    void removeRow(int row) {
        DefaultTableModel model = (DefaultTableModel) owner.table.getModel();
        // The waypoint is looked up before its row goes, while the route and the model still
        // agree.
        owner.route.removeWaypoint(owner.route.getWaypoints().get(row));
        model.removeRow(row);
        // Removing row 2 of 5 renumbers the old rows 3 and 4 as 2 and 3, both in the waypoints and
        // in the id column.
        for (int i = row; i < model.getRowCount(); i++) {
            owner.route.getWaypoints().get(i).setIndex(i);
            model.setValueAt(i, i, 0);
        }
    }
}
