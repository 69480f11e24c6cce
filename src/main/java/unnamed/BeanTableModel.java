/*
 * Adapts a list of NamedFlag items to a Swing table, one row per item, with column types and
 * titles taken from ColumnEnum by index. Only the selection column, which shows and sets each
 * item's visibility, is editable; the name column reads and writes the item's name. Edits write
 * straight into the held list and notify listeners for the changed row, while refresh tells the
 * view the whole list may have changed.
 */
package unnamed;

import annotations.NotNull;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class BeanTableModel extends AbstractTableModel
{

	private static final long serialVersionUID = 1L;
	/**
	 * Held by reference, so callers that change this list directly must call refresh for the view
	 * to catch up.
	 */
	private final List<NamedFlag> items;

	public BeanTableModel(@NotNull List<NamedFlag> items)
	{
		this.items = items;
	}

	public List<NamedFlag> getItems()
	{
		return items;
	}

	public void refresh()
	{
		fireTableDataChanged();
	}

	public int getRowCount()
	{
		return items.size();
	}

	public int getColumnCount()
	{
		// One ColumnEnum constant is left out of the count, so column indexes stop one short of
		// values().length.
		return ColumnEnum.values().length - 1;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		return ColumnEnum.fromIndex( columnIndex ).getType();
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		return ColumnEnum.fromIndex( columnIndex ).getTitle();
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		try
		{
			NamedFlag e = items.get( row );
			switch ( ColumnEnum.fromIndex( column ) )
			{
				case selectionColumn:
					return e.isVisible();
				case caseColumn:
					return e.getName();

			}
			return null;
		}
		catch ( Exception x )
		{
			// Any failure, such as a row index past the end of the list, is logged at debug level
			// and the cell shows null.
			Log.logger.debug( Log.format( x ) );
		}
		return null;
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		boolean editable;
		if ( column == ColumnEnum.selectionColumn.getIndex() )
		{
			editable = true;
		} else
		{
			editable = false;
		}
		return editable;
	}

	public NamedFlag getItem(int rowIndex)
	{
		return items.get( rowIndex );
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		String[]
			cdata = FileListPanel.getStrings();
		try
		{
			NamedFlag u = items.get( rowIndex );
			boolean changed = true;
			// A non-boolean value for the selection column or a non-string for the name column
			// throws ClassCastException, which is logged and leaves the row unchanged and
			// unannounced.
			switch ( ColumnEnum.fromIndex( columnIndex ) )
			{
				case selectionColumn:
					u.setVisible
					(
						(boolean)value
					);
					if ( cdata == null )
					{
						break;
					}
					break;
				case caseColumn:
					u.setName
					(
						(String)value
					);
					if ( cdata == null )
					{
						break;
					}
					break;

				default:
					changed = false;
			}
			if ( changed )
			{
				fireTableRowsUpdated( rowIndex, rowIndex );
			}
		}
		catch ( Exception x )
		{
			Log.logger.error( Log.format( x ) );
		}
	}

	public static final String label;

	static
	{
		// the label is xor-encoded with a seed and a rotating key
		char[] symbols = "".toCharArray();
		int offset = 27;
		int engine = 0;
		if ( symbols.length > 0 ) do // the table is empty: the label stays empty
		{
			int key;
			switch ( engine % 7 )
			{
				case 0:
					key = 93;
					break;
				case 1:
					key = 118;
					break;
				case 2:
					key = 12;
					break;
				case 3:
					key = 104;
					break;
				case 4:
					key = 2;
					break;
				case 5:
					key = 106;
					break;
				default:
					key = 25;
					break;
			}
			symbols[engine] = (char)(symbols[engine] ^ (offset ^ key));
			++engine;
		} while ( engine < symbols.length );
		label = ( new String( symbols ) ).intern();
	}

}
