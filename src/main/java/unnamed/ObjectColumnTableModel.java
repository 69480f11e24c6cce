/*
 * Table model that reports each column's class as the runtime class of its row-0 value, so row 0
 * must exist and hold no nulls.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ObjectColumnTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	ObjectColumnTableModel(TableHolder _config, Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
		owner = _config;
	}

	final TableHolder owner;

	@Override
	public Class<? extends Object> getColumnClass(int columnIndex) {
		return getValueAt(0, columnIndex).getClass();
	}
}
