package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse handling of the shared-file table: a double click on a row takes the file in (subscribes
 * to a new one, updates an outdated one).
 */
public class FileTableMouseListener extends MouseAdapter {

	private final FileListPanel owner;

	public FileTableMouseListener(FileListPanel owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() != 2)
			return;
		int viewRow = owner.table.rowAtPoint(e.getPoint());
		// rowAtPoint gives -1 for a click below the last row; such a click takes nothing in.
		if (viewRow < 0)
			return;
		// The view row is mapped to the model row, because sorting or filtering can order the view
		// differently from the model.
		FileEntry entry = owner.getFile(owner.table.convertRowIndexToModel(viewRow));
		FileAction action = entry.getStatus() == ChangeType3.OUTDATED ? FileAction.UPDATE : FileAction.SUBSCRIBE;
		if (FileListPanel.canApply(entry, action))
			owner.applyAction(entry, action);
	}
}
