package unnamed;

import javax.swing.RowFilter;

/** The filter the file list always applies: ignored and deleted files are not shown. */
public class AlwaysRowFilter extends RowFilter<FileTableModel, Object> {

	private final FileListPanel owner;

	public AlwaysRowFilter(FileListPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean include(Entry<? extends FileTableModel, ? extends Object> entry) {
		// The identifier is the model row index, so the entry is looked up in the model, not by
		// view position.
		FileEntry e = entry.getModel().getEntry((Integer) entry.getIdentifier());
		return !e.isExcluded() && e.getStatus() != ChangeType3.DELETED;
	}
}
