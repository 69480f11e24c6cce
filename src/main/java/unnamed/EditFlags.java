package unnamed;

/** The columns of a node's map object table ({@link ResultTableModel}), as the node items dialog sizes and hides them. */
public enum EditFlags {
	activeColumn(ResultTableModel.ACTIVE, true),
	publicColumn(ResultTableModel.PUBLIC, true),
	/**
	 * Hidden by default, like the edit mode column.
	 */
	idColumn(ResultTableModel.ID, false),
	nameColumn(ResultTableModel.NAME, true),
	XColumn(ResultTableModel.X, true),
	YColumn(ResultTableModel.Y, true),
	ZColumn(ResultTableModel.Z, true),
	inDataSysColumn(ResultTableModel.IN_DATA_SYSTEM, true),
	commentColumn(ResultTableModel.COMMENT, true),
	editModeColumn(ResultTableModel.EDIT_MODE, false);

	private final int index;
	private final boolean shown;

	EditFlags(int index, boolean shown) {
		this.index = index;
		this.shown = shown;
	}

	/** The column's index in the table model. */
	public int index() {
		return index;
	}

	/** The columns shown by default, one bit a column (bit = its index). */
	public static int defaultFlags() {
		int flags = 0;
		for (EditFlags column : values()) {
			if (column.shown)
				flags |= 1 << column.index;
		}
		return flags;
	}
}
