/*
 * Reports a fixed class for each of five columns so that JTable draws column 0 with its number
 * renderer and the rest as plain objects.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ByteColumnTableModel extends DefaultTableModel {
    final Py owner;

    /**
     * Five entries, so getColumnClass throws ArrayIndexOutOfBoundsException for any column index
     * above 4.
     */
    Class[] columnClasses = new Class[]{
            Byte.class, Object.class, Object.class, Object.class, Object.class
    };

    ByteColumnTableModel(Py owner, Object[][] data, Object[] columnNames) {
        super(data, columnNames);
        this.owner = owner;
    }

    @Override
    public Class getColumnClass(int column) {
        return columnClasses[column];
    }
}
