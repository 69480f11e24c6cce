package unnamed;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of (shape, map object) pairs that {@link PairTablePanel} lists for a choice: one row a pair, with the
 * columns active (the map object highlighted), in the data system (world space), the shape's name, the map object's
 * name and its comment (tag). The table is read only; the chosen row is {@link #selectedRow}.
 */
public class PairTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Column indices; getColumnClass and getValueAt rely on them matching the order of
	 * COLUMN_NAMES.
	 */
	public static final int ACTIVE = 0, IN_DATA_SYSTEM = 1, ITEM_NAME = 2, NAME = 3, COMMENT = 4;

	private static final String[] COLUMN_NAMES = { "Active", "Data system", "Item", "Name", "Comment" };

	private final List<Pair<Node7, MapObject>> pairs = new ArrayList<>();
	/** The row chosen in the table, -1 for none. */
	int selectedRow = -1;

	public List<Pair<Node7, MapObject>> getPairs() {
		return pairs;
	}

	public Pair<Node7, MapObject> getPair(int row) {
		// Any row out of range, the -1 of no choice included, gives null instead of throwing.
		return row >= 0 && row < pairs.size() ? pairs.get(row) : null;
	}

	/** @return the chosen pair, null while no row is chosen */
	public Pair<Node7, MapObject> getSelectedPair() {
		return getPair(selectedRow);
	}

	public void addPair(Pair<Node7, MapObject> pair) {
		pairs.add(pair);
		// The new pair is always the last row, so only that one row is reported as inserted.
		fireTableRowsInserted(pairs.size() - 1, pairs.size() - 1);
	}

	/** Shows the pairs again as they are now (after their shapes or map objects changed). */
	public void refresh() {
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return pairs.size();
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
		// Boolean columns make a JTable draw check boxes, the rest plain text.
		return column == ACTIVE || column == IN_DATA_SYSTEM ? Boolean.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Unlike getPair, a row out of range throws here.
		Pair<Node7, MapObject> pair = pairs.get(row);
		MapObject item = pair.getValue();
		switch (column) {
		case ACTIVE:
			// A pair without a map object shows unchecked boxes and empty texts.
			return item != null && item.isHighlighted();
		case IN_DATA_SYSTEM:
			return item != null && item.isWorldSpace();
		case ITEM_NAME:
			return pair.getKey() == null ? "" : pair.getKey().getName();
		case NAME:
			return item == null ? "" : item.getName();
		// Covers COMMENT.
		default:
			return item == null ? "" : item.getTag();
		}
	}
}
