package unnamed;

import javax.swing.RowFilter;

/** A message filter of the file list: shows the files that wait in a validation. */
public class MessageRowFilter extends RowFilter<FileTableModel, Object> {

	private final FileListPanel owner;

	public MessageRowFilter(FileListPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean include(Entry<? extends FileTableModel, ? extends Object> entry) {
		// The entry's identifier is its row index in the model.
		FileEntry e = entry.getModel().getEntry((Integer) entry.getIdentifier());
		// A file is shown only while it has a pending state.
		return e.getPendingState() != null;
	}
}
