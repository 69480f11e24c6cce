package unnamed;

import java.util.function.Function;

/** The columns of the batch file table ({@link FileTableModel2}): the entry's title, its colour mode and its status. */
public enum FileColumn {
	/**
	 * The constant order is the table's column order, since index() is the ordinal, so moving a
	 * constant moves its column.
	 */
	NAME("Name", FileEntry2::getTitle),
	FILETYPE("Type", FileEntry2::getColorMode),
	STATUS("Status", FileEntry2::getStatus);

	private final String title;
	private final Function<FileEntry2, Object> value;

	FileColumn(String title, Function<FileEntry2, Object> value) {
		this.title = title;
		this.value = value;
	}

	public int index() {
		return ordinal();
	}

	public String getTitle() {
		return title;
	}

	/** The entry's value in this column. */
	public Object valueOf(FileEntry2 entry) {
		return value.apply(entry);
	}
}
