/*
 * Each constant pairs a header title with the class the table reports for the column, and valueOf
 * reads the matching property of a FileEntry. The ordinal is the column index, so reordering the
 * constants reorders the table's columns.
 */
package unnamed;

/** The columns of the shared-file table ({@link FileTableModel}), in their order. */
public enum FileColumn2 {
	selectionColumn("", Boolean.class),
	stateColumn("State", ChangeType3.class),
	fileNameColumn("File", String.class),
	nameColumn("Location", String.class),
	originColumn("Origin", String.class),
	originUserColumn("Author", String.class),
	dateColumn("Date", java.util.Date.class),
	caseColumn("Messages", String.class),
	chargeColumn("Size", Long.class),
	idColumn("Id", Long.class),
	importedIdColumn("Imported", String.class),
	projectIdColumn("Project id", Long.class),
	projectNameColumn("Project", String.class),
	filteredColumn("Filtered", Boolean.class),
	ignoredColumn("Ignored", Boolean.class);

	private final String title;
	private final Class<?> type;

	FileColumn2(String title, Class<?> type) {
		this.title = title;
		this.type = type;
	}

	public int getIndex() { return ordinal(); }

	public int index() { return ordinal(); }

	public String getTitle() { return title; }

	public Class<?> getType() { return type; }

	/** @return the value of the column for the entry */
	public Object valueOf(FileEntry e) {
		// Each case's value must be an instance of the class declared for that column.
		switch (this) {
		case selectionColumn: return e.isChecked();
		case stateColumn: return e.getStatus();
		case fileNameColumn: return e.getName();
		// A path with no parent, such as a bare file name, shows an empty location.
		case nameColumn: return e.getPath().getParent() != null ? e.getPath().getParent().toString() : "";
		case originColumn: return e.getFullName();
		case originUserColumn: return e.getAuthor();
		case dateColumn: return e.getDate(false);
		case caseColumn: return e.getPendingState() != null ? e.getPendingState().name() : "";
		case chargeColumn: return e.getSize();
		// Widened to long so the value matches the column's Long type.
		case idColumn: return (long) e.getItem().id;
		// An empty string is shown when the item has no session id or campaign, so these String
		// columns never hold null.
		case importedIdColumn: return e.getItem().sessionId != null ? e.getItem().sessionId : "";
		case projectIdColumn: return e.getProjectId();
		case projectNameColumn: return e.getItem().getCampaign() != null ? e.getItem().getCampaign().getName() : "";
		case filteredColumn: return e.isHidden();
		case ignoredColumn: return e.isExcluded();
		default: return null;
		}
	}
}
