/*
 * Presents a list of Archive records as a read-only Swing table whose first two columns are a name
 * and a kind, followed by one column per supplied PropertyKey. A name cell comes from a node's
 * label or an archive's title, a kind cell from ItemKind, and every other cell from an evaluation
 * context's property or the record's metadata. Rows and columns can be added, removed or replaced
 * afterwards, each change firing the matching table event. The static flags array, shared by all
 * instances, makes the name lookup return a node's label directly and makes construction toggle
 * the global Flags state.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.table.AbstractTableModel;

public class RecordTableModel extends AbstractTableModel 
{

    /**
     * Not final: setColumns replaces the whole list.
     */
    private List<PropertyKey> columns;
    private final List<Archive> rows;
	private final String
        nameColumnId,
        typeColumnId;

    public List<Archive> getRows() {
        return rows;
    }

    public RecordTableModel(List<Archive> data, Stream<PropertyKey> keys)
    {
        // Read once here; a non-null array at construction flips Flags.isActive, so building two
        // models toggles it twice.
        int[] flags = getFlags();

        nameColumnId = stringTable[1];
        typeColumnId = stringTable[2];
        rows = new ArrayList<>();
        ServerProperty caseColumn = new ServerProperty(this, stringTable[1]);
        ClientProperty typeColumn = new ClientProperty(this, stringTable[2]);

        try
        {

            columns = Stream.concat(List.of(caseColumn, typeColumn).stream(), keys).toList();
            if(!CollectionUtil.isEmpty(data)) {
                // Rows are copied into this model's own list, so later changes to the caller's
                // list do not reach the table.
                rows.addAll(data);
            }
            if(flags != null) {
                Flags.setActive(!Flags.isActive());
            }
        } catch ( UnsupportedOperationException e ) {
            throw unwrap( e );
        }
    }

    public Archive getRow(int i)
    {
        // Indexes at or past the end give null instead of throwing; a negative index still throws
        // from the list.
        if (rows.size() <= i) return null;
        return rows.get(i);
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columns.size();
    }

	public String getColumnName(int columnIndex)
	{
		return columns.get(columnIndex).toString();
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
        int[] flags = getFlags();

        // With no rows no index is read, so a view asking before any data arrives gets null.
        if (rows.isEmpty()) return null;
	    PropertyKey propertyKey = columns.get(columnIndex);
	    Archive
			row = rows.get(rowIndex);
		if(propertyKey.matchesKey(stringTable[1]))
        {
            // Stays empty for records that are not nodes, and for nodes without a parent.
            String label = "";
            if (row instanceof ArchiveNode)
            {
                ArchiveNode e = (ArchiveNode)row;
                if (e.getParent()!=null)
                {
                    label = e.getLabel(true);
                    // With flags set, a parented node's label wins over a title; otherwise a
                    // TitledArchive's title replaces it.
                    if( flags != null ) {
                        return label;
                    }
                }
            }
            if( row instanceof TitledArchive ) {
                return ((TitledArchive) row).getTitle();
            }
            return label;
        } else if(propertyKey.matchesKey(stringTable[2]))
		{
			return ItemKind.fromId(row.getKind());
		}

        // For all other columns an EvalContext resolves the key itself, and any other record is
        // looked up by the key's name in its metadata.
        return row instanceof EvalContext context ? context.getProperty(propertyKey) : row.getMetadata(propertyKey.getName());
	}

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
		return false;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		throw new UnsupportedOperationException(stringTable[3]);
	}

	public void addRows(List<Archive> newEntries)
	{
		// Taken before adding so the event spans exactly the new rows: with 3 rows and 2 added,
		// rows 3 to 4 are announced.
		int firstRow = rows.size();
		if (newEntries.size()>0)
		{
			rows.addAll(newEntries);
			fireTableRowsInserted(firstRow, rows.size()-1);
		}
	}

	public void addColumns(List<PropertyKey> newColumns)
	{

		if(newColumns.size() <= 0) return;
		if(!columns.addAll(newColumns)) return;
		fireTableStructureChanged();
	}

	public void removeColumns(List<PropertyKey> newColumns)
	{
		if (newColumns.size()>0)
		{
			columns.removeAll(newColumns);
			fireTableStructureChanged();
		}
	}

	public void addRow(Archive e)
	{
		int firstRow = rows.size();
		if(rows.add(e))
			fireTableRowsInserted(firstRow, rows.size()-1);
	}

	public void removeRow(int j)
	{
		// An invalid index throws here, before any deletion event is fired.
		rows.remove(j);
		fireTableRowsDeleted(j, j);
	}

	public Object getCellValue(int rowIndex, PropertyKey key)
	{
        int[] flags = getFlags();
        Archive row = rows.get(rowIndex);
        // Matches keys against different table entries than getValueAt does, and takes a node's
        // label without requiring a parent.
        if (key.matchesKey(stringTable[4]))
        {
        	String label = "";
            if (row instanceof ArchiveNode)
            {
                ArchiveNode e = (ArchiveNode)row;
                label = e.getLabel(true);
                if((flags != null )) {
                    return label;
                }
            }
            if( row instanceof TitledArchive) {
                return ((TitledArchive)row).getTitle();
            }
            return label;
        }
        else if(key.matchesKey(stringTable[0]))
        {			
			return ItemKind.fromId(row.getKind());
		}
        else if (rows.isEmpty()) return null;
		return row instanceof EvalContext context ? context.getProperty(key) : row.getMetadata(key.getName());
	}
	
	public void clearRows()
	{
		if (rows.size()>0)
		{
			rows.clear();
		}
		// Fired even when the list was already empty.
		fireTableDataChanged();
	}

    public void setColumns(List<PropertyKey> newColumns) {
        // Copies the given list, so the caller keeps ownership of its own.
        this.columns = new ArrayList<>(newColumns);
        fireTableStructureChanged();
    }


    private static final String[] stringTable;
    private static int[] flags;

    static {
        String[] strings = new String[5];
        int index = 0;
        // two packed blocks; every entry is preceded by its length
        // and xor-encoded with the block's seed and a rotating key
        String cache = "";
        int strLen = "".length();
        int charOffset = 7;
        int charIndex = -1;
        int seed = 79;
        boolean lastBlock = false;
        setFlags( (int[])null );

        while (!cache.isEmpty()) { // the table is empty: the strings stay unset
            ++charIndex;
            char[] c = cache.substring(charIndex, charIndex + charOffset).toCharArray();
            int idx = 0;
            do {
                int char1;
                switch (idx % 7) {
                    case 0:
                        char1 = 49;
                        break;
                    case 1:
                        char1 = 113;
                        break;
                    case 2:
                        char1 = 117;
                        break;
                    case 3:
                        char1 = 45;
                        break;
                    case 4:
                        char1 = 8;
                        break;
                    case 5:
                        char1 = 76;
                        break;
                    default:
                        char1 = 52;
                        break;
                }
                c[idx] = (char) (c[idx] ^ (seed ^ char1));
                ++idx;
            } while (idx < c.length);

            strings[index++] = new String(c).intern();
            charIndex += charOffset;
            if (charIndex < strLen) {
                charOffset = cache.charAt(charIndex);
                continue;
            }
            // The end of the first block switches to the second block's seed and length; the end
            // of the second ends the loop.
            if (lastBlock) {
                break;
            }
            cache = "";
            strLen = "".length();
            charOffset = 52;
            charIndex = -1;
            seed = 57;
            lastBlock = true;
        }
        stringTable = strings;
	}

    public static void setFlags(int[] flags) {
        RecordTableModel.flags = flags;
    }

    public static int[] getFlags() {
        return flags;
    }


    /**
     * Returns its argument as is, so the constructor rethrows the very exception it caught.
     */
    private static UnsupportedOperationException unwrap( UnsupportedOperationException mayWrap ) {
        return mayWrap;
    }
}
