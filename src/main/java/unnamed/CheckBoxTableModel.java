/*
 * Table model in which only the column at config.checkColumn is editable and reports Boolean, so
 * JTable draws it as check boxes; every other column reads as String.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class CheckBoxTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 2L;

	CheckBoxTableModel(ManagerDialog _config, Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
		config = _config;
	}

	final ManagerDialog config;

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == config.checkColumn)
			return Boolean.class;
		else
			return String.class;
	}

	@Override
	public boolean isCellEditable(int r, int c) {
		return c == config.checkColumn;
	}
}
