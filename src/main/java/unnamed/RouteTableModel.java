package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * The rows of the waypoints a {@link PositionEditor} recorded. They are taken from the picked objects' positions, so
 * the cells are not edited in place.
 */
class RouteTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;

    final PositionEditor owner;

    RouteTableModel(PositionEditor owner, Object[][] data, Object[] columnNames) {
        super(data, columnNames);
        this.owner = owner;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Every cell reports as not editable, whatever its row or column, so the table never opens
        // an editor on it.
        return false;
    }
}
