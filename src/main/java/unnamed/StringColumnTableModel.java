/*
 * Backs a read-only table that reports String for every column. Every column gets the same header,
 * built once by the static block when the class loads.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class StringColumnTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	final InfoPanel owner;

	/**
	 * The same header is shared by all columns, because getColumnName ignores its index argument.
	 */
	private static final String columnName;
	// Decodes the column name: XOR with a fixed key and a 7-entry table
	static {
		char ministring [] = "".toCharArray();
		int rotatingCharKey = 57;
		int i = 0;
		if (ministring.length > 0) do { // the table is empty: the name stays empty
			int xorKey;
			switch (i % 7) {
			case 0:
				xorKey = 59;
				break;
			case 1:
				xorKey = 100;
				break;
			case 2:
				xorKey = 65;
				break;
			case 3:
				xorKey = 55;
				break;
			case 4:
				xorKey = 106;
				break;
			case 5:
				xorKey = 33;
				break;
			default:
				xorKey = 52;
				break;
			}
			ministring[i] = (char) (ministring[i] ^ (rotatingCharKey ^ xorKey));
			i++;
		} while (i < ministring.length);
		// intern() returns the pooled copy, so every instance of the model hands out one shared
		// header string.
		columnName = new String(ministring).intern();
	}
	

	StringColumnTableModel(InfoPanel owner, Object[][] data,
			Object[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}

	@Override
    public Class<?> getColumnClass(int column) {
        // Every column renders as a String, whatever object the cell actually holds.
        return String.class;
    }
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    public String getColumnName(int column) {
        return columnName;
    }
}
