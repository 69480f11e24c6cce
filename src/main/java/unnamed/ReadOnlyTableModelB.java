/*
 * Every cell of this SequenceEditPanel table refuses editing, so JTable never opens an editor on
 * any of them.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ReadOnlyTableModelB extends DefaultTableModel {
    final SequenceEditPanel owner;

    ReadOnlyTableModelB(SequenceEditPanel owner, Object[][] data, Object[] columnNames) {
        super(data, columnNames);
        this.owner = owner;
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }
}
