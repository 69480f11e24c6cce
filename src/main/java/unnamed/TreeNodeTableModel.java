package unnamed;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

public class TreeNodeTableModel extends AbstractTreeTableModel
{

	protected static String[] columnNames;
	private ChooserEntry rootNode;

	private static final String[] strings;

	static
	{
		String[] decoded = new String[3];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0003';
		char[] mask = { 'W', '[', 'O', '^', '5', 'X', 'F' };
		int pos = -1;
		while (!encoded.isEmpty()) // the table is empty: the strings stay unset
		{
			pos++;
			char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			// The first character is always decoded
			do
			{
				chars[j] = (char) (chars[j] ^ (33 ^ mask[j % 7]));
				j++;
			}
			while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < encodedLength)
			{
				partLength = encoded.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;

		// Default column names
		String[] defaultNames = new String[2];
		defaultNames[0] = strings[0];
		defaultNames[1] = strings[2];
		columnNames = defaultNames;
	}


	public ChooserEntry getRootNode() {
		return rootNode;
	}

	public TreeNodeTableModel(ChooserEntry root, String[] columnNameArray)
	{
		this(root);
		if (columnNameArray != null)
		{
			columnNames = columnNameArray;
		}
	}

	public TreeNodeTableModel(ChooserEntry root)
	{
		super(root);
		this.rootNode = root;
	}

	public int getChildCount(Object node)
	{

		if (((ChooserEntry)node).isLeaf())
		{
			return 0;
		}
		else
		{
			return ((ChooserEntry)node).getChildren().size();
		}
	}

	public Object getChild(Object parent, int arg1)
	{
		return ((ChooserEntry)parent).getChildren().get(arg1);
	}

	public boolean isLeaf(Object node)
	{
		return ((ChooserEntry)node).isLeaf();
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	public Class getColumnClass(int column)
	{
		switch (column)
		{
		case 0:
			return String.class;
		case 1:
			return Boolean.class;
		default:
			return null;
		}
	}


	public Object getValueAt(Object node, int column)
	{
		ChooserEntry entry = (ChooserEntry)node;
		String value = "";
		if (entry.getValue() instanceof Evaluator)
		{
			value = (String)((Evaluator)entry.getValue()).getProperty(strings[1]);
		}
		else if (entry.getValue() instanceof String)
		{
			value = (String)entry.getValue();
		}

		switch (column)
		{
		case 0:
			return value;
		case 1:
			return entry.isSelected();
		default:
			return null;
		}
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		return 0;
	}

}
