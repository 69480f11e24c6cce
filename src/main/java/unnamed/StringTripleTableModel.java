/*
 * A read-only table model owned by a VertexListView, whose three columns are all typed as String
 * for rendering.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class StringTripleTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	final VertexListView owner;

	/**
	 * Three entries, so getColumnClass throws ArrayIndexOutOfBoundsException for any column index
	 * of 3 or more.
	 */
	Class<?>[] columnClasses = new Class<?>[] { String.class, String.class,
			String.class, };

	StringTripleTableModel(VertexListView owner, Object[][] data,
			 Object[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return columnClasses[column];
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
