package unnamed;

/** The columns of the (shape, map object) pair table ({@link PairTableModel}), as the item picker sizes them. */
public enum ColumnIds {
	/**
	 * Each index comes from the table model, so the order of these constants need not follow the
	 * model.
	 */
	activeColumn(PairTableModel.ACTIVE),
	inDataSysColumn(PairTableModel.IN_DATA_SYSTEM),
	itemNameColumn(PairTableModel.ITEM_NAME),
	nameColumn(PairTableModel.NAME),
	commentColumn(PairTableModel.COMMENT);

	private final int index;

	ColumnIds(int index) {
		this.index = index;
	}

	/** The column's index in the table model. */
	public int getIndex() {
		return index;
	}
}
