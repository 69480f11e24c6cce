/*
 * Every cell of this RouteViewer table refuses editing, so JTable never opens an editor on it.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ReadOnlyTableModel extends DefaultTableModel {
    final RouteViewer owner;

    ReadOnlyTableModel(RouteViewer owner, Object[][] data, Object[] columnNames) {
        super(data, columnNames);
        this.owner = owner;
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }
}
