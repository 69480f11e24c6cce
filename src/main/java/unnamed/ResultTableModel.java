/*
 * Shows a node's map objects as table rows, one row per object, reading and writing the object's
 * properties directly through getValueAt and setValueAt. The constructor hands the row list itself
 * to the node, so rows added or removed here are the node's shown items too. Each successful edit
 * updates the object, marks the node changed and then fires a cell update.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of a node's map objects ({@link ResultTablePanel2}): one row a map object, with the columns active
 * (highlighted), public (selectable), id (weight), name, X, Y and Z (lengths in metres, edited with a
 * {@link NumericCellEditor}), in the data system (world space), comment (tag) and edit mode (user defined, read
 * only). An edit changes the map object and marks the node changed.
 */
public class ResultTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * These indices select entries of COLUMN_NAMES and COLUMN_CLASSES, so the three must stay in
	 * the same order.
	 */
	public static final int ACTIVE = 0, PUBLIC = 1, ID = 2, NAME = 3, X = 4, Y = 5, Z = 6, IN_DATA_SYSTEM = 7,
			COMMENT = 8, EDIT_MODE = 9;

	private static final String[] COLUMN_NAMES = { "Active", "Public", "Id", "Name", "X", "Y", "Z", "Data system",
			"Comment", "User defined" };

	private static final Class<?>[] COLUMN_CLASSES = { Boolean.class, Boolean.class, Long.class, String.class,
			Measurement.class, Measurement.class, Measurement.class, Boolean.class, String.class, Boolean.class };

	private final Node7 source;
	private final List<MapObject> items = new ArrayList<>();
	/** The row chosen in the table, -1 for none. */
	int selectedRow = -1;

	public ResultTableModel(Node7 source) {
		// The node keeps a reference to this same list rather than a copy.
		this.source = source;
		if (source != null)
			source.shownItems = items;
	}

	public List<MapObject> getItems() {
		return items;
	}

	public MapObject getItem(int row) {
		// An out-of-range row, such as -1 for no selection, gives null instead of throwing.
		return row >= 0 && row < items.size() ? items.get(row) : null;
	}

	public void addItem(MapObject item) {
		items.add(item);
		fireTableRowsInserted(items.size() - 1, items.size() - 1);
	}

	public void remove(int row) {
		if (row < 0 || row >= items.size())
			return;
		items.remove(row);
		// Keeps the selection within the shorter list: with 3 rows and row 2 selected, removing
		// any row leaves 2 rows and moves the selection to 1; emptying the list gives -1.
		if (selectedRow >= items.size())
			selectedRow = items.size() - 1;
		fireTableRowsDeleted(row, row);
	}

	public void clear() {
		items.clear();
		selectedRow = -1;
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return items.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return COLUMN_CLASSES[column];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Weight and the user-defined flag are only shown, so setValueAt never receives an edit
		// for them.
		return column != ID && column != EDIT_MODE;
	}

	@Override
	public Object getValueAt(int row, int column) {
		MapObject item = items.get(row);
		switch (column) {
		case ACTIVE:
			return item.isHighlighted();
		case PUBLIC:
			return item.isSelectable();
		case ID:
			return item.getWeight();
		case NAME:
			return item.getName();
		case X:
			// Coordinates are wrapped with the metre unit so the numeric editor can show and parse
			// lengths.
			return new Measurement<>(LengthUnit.METRE, item.getX());
		case Y:
			return new Measurement<>(LengthUnit.METRE, item.getY());
		case Z:
			return new Measurement<>(LengthUnit.METRE, item.getZ());
		case IN_DATA_SYSTEM:
			return item.isWorldSpace();
		case COMMENT:
			return item.getTag();
		default:
			return item.isUserDefined();
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		MapObject item = items.get(row);
		switch (column) {
		case ACTIVE:
			// Any value other than Boolean.TRUE, including null, clears the flag.
			item.setHighlighted(Boolean.TRUE.equals(value));
			break;
		case PUBLIC:
			item.setSelectable(Boolean.TRUE.equals(value));
			break;
		case NAME:
			item.setName(value == null ? "" : value.toString());
			break;
		case X:
		case Y:
		case Z:
			// The metre unit is passed to parse; an unparsable or NaN entry returns early, so the
			// object keeps its coordinate and nothing is marked changed.
			Measurement<LengthUnit> length = Measurement.parse(value, LengthUnit.METRE);
			if (length == null || Double.isNaN(length.doubleValue()))
				return;
			if (column == X)
				item.setX(length.doubleValue());
			else if (column == Y)
				item.setY(length.doubleValue());
			else
				item.setZ(length.doubleValue());
			break;
		case IN_DATA_SYSTEM:
			item.setWorldSpace(Boolean.TRUE.equals(value));
			break;
		case COMMENT:
			item.setTag(value == null ? null : value.toString());
			break;
		default:
			// Only the read-only columns reach this branch, so they never mark the node changed.
			return;
		}
		if (source != null)
			source.markChanged();
		fireTableCellUpdated(row, column);
	}
}
