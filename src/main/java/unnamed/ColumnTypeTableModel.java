/*
 * Works out each column's class once, at construction, from the type of the matching PropertyKey.
 * Only the loaded-flag column can be edited.
 */
package unnamed;

import java.awt.Color;
import java.util.List;

import javax.swing.table.DefaultTableModel;

class ColumnTypeTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	final CampaignListView owner;

	Class<?>[] columnClasses;

	ColumnTypeTableModel(
		CampaignListView owner, 
		Object[][] data, 
		Object[] columnNames, 
		List<PropertyKey> cs
	) {
		super(data, columnNames);
		this.owner = owner;
		// Classes follow the order of cs, so cs must list the keys in the same order as
		// columnNames.
		columnClasses = toColumnClasses(cs);
	}

	private Class<?>[] toColumnClasses(List<PropertyKey> cs) {
		return cs.stream()
			.map(c -> toColumnClass(c))
			.toArray(size -> new Class<?>[size]);
	}

	/**
	 * COLOR, BOOLEAN and STRING keys give Color, Boolean and String so that JTable picks matching
	 * renderers and editors. Every other type falls back to Object.
	 */
	private Class<?> toColumnClass(PropertyKey key) {
		switch(key.getType()) {
			case COLOR: return Color.class;
			case BOOLEAN: return Boolean.class;
			case STRING: return String.class;
			default: return Object.class;
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return columnClasses[column];
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// The test compares identity, so it matches only when columnNames held the
		// CampaignColumn.IS_LOADED constant itself.
		return columnIdentifiers.elementAt(col) == CampaignColumn.IS_LOADED;
	}
}
