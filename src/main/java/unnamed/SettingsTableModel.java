package unnamed;

import javax.swing.table.AbstractTableModel;

class SettingsTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;
	private String[] columnNames;

	private Object[][] data;

	final Config config;

	private static final String[] strings;

	static
	{
		String[] decoded = new String[27];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0003';
		int key = 21;
		boolean lastBlock = false;
		char[] mask = { '8', '-', 'c', '1', 'p', '\r', '>' };
		int pos = -1;
		while (!encoded.isEmpty()) // the table is empty: the strings stay unset
		{
			pos++;
			char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			// The first character is always decoded
			do
			{
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
				j++;
			}
			while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < encodedLength)
			{
				partLength = encoded.charAt(pos);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			// The second block is decoded with its own key
			encoded = "";
			encodedLength = "".length();
			partLength = '\n';
			pos = -1;
			key = 28;
			lastBlock = true;
		}
		strings = decoded;
	}

	SettingsTableModel(Config config)
	{
		this.config = config;

		// Names of columns
		String[] columnNames = new String[5];
		columnNames[0] = strings[23];
		columnNames[1] = strings[8];
		columnNames[2] = strings[13];
		columnNames[3] = strings[25];
		columnNames[4] = strings[7];
		this.columnNames = columnNames;

		// Data
		data = new Object[][] {
				{ strings[11], strings[4], strings[19],
						new Integer(5), new Boolean(false) },
				{ strings[20], strings[0],
						strings[10], new Integer(3), new Boolean(true) },
				{ strings[17], strings[1], strings[21], new Integer(2), new Boolean(false) },
				{ strings[24], strings[14], strings[6],
						new Integer(20), new Boolean(true) },
				{ strings[22], strings[12],
						strings[18], new Integer(10), new Boolean(false) } };
	}

	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}

	@Override
	public int getRowCount()
	{
		return data.length;
	}

	@Override
	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		return data[row][col];
	}

	/*
	 * JTable uses this method to determine the default renderer/ editor for
	 * each cell.
	 */
	@Override
	public Class<? extends Object> getColumnClass(int c)
	{
		return getValueAt(0, c).getClass();
	}

	/*
	 * The first two columns are read-only.
	 */
	@Override
	public boolean isCellEditable(int row, int col)
	{
		if (col < 2)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col)
	{
		if (config.debug)
		{
			System.out.println(strings[26] + row + "" + col
					+ strings[5] + value + strings[3]
					+ value.getClass() + "");
		}

		data[row][col] = value;
		fireTableCellUpdated(row, col);

		if (config.debug)
		{
			System.out.println(strings[2]);
			printData();
		}
	}

	private void printData()
	{
		int numRows = getRowCount();
		int numCols = getColumnCount();

		for (int i = 0; i < numRows; i++)
		{
			System.out.print(strings[9] + i + "");
			for (int j = 0; j < numCols; j++)
			{
				System.out.print(strings[15] + data[i][j]);
			}
			System.out.println();
		}
		System.out.println(strings[16]);
	}
}
