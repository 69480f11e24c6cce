package unnamed;

/**
 * The columns of the folder choice table ({@link BeanTableModel}): the tick and the name. The last
 * constant closes the list and is no column.
 */
public enum ColumnEnum {
	selectionColumn("", Boolean.class),
	caseColumn("Folder", String.class),
	/**
	 * fromIndex returns this for any out-of-range index; a count of columns must leave it out.
	 */
	end("", Object.class);

	private final String title;
	private final Class<?> type;

	ColumnEnum(String title, Class<?> type) {
		this.title = title;
		this.type = type;
	}

	/**
	 * The index is the declaration order, so reordering the constants moves the table columns.
	 */
	public int getIndex() { return ordinal(); }

	public String getTitle() { return title; }

	public Class<?> getType() { return type; }

	/** @return the column at the index, or the closing constant when there is none */
	public static ColumnEnum fromIndex(int index) {
		ColumnEnum[] all = values();
		return index >= 0 && index < all.length ? all[index] : end;
	}
}
