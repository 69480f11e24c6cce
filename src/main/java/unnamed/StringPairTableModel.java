/*
 * A read-only table model owned by an ObjectTable, whose two columns are both typed as String for
 * rendering.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class StringPairTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	final ObjectTable owner;

	/**
	 * Two entries, so getColumnClass throws ArrayIndexOutOfBoundsException for any column index
	 * above 1.
	 */
	Class<?>[] columnClasses = new Class<?>[] { String.class, String.class, };

	StringPairTableModel(ObjectTable owner, Object[][] data,Object[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return  columnClasses[column];
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

}
