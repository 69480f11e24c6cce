/*
 * Takes a file-list drop and puts the absolute path of its first file in the dialog's source
 * field, ignoring further files. Drops without a file list, or while the dialog has no source
 * field, are rejected; a failed read is logged and the drop marked failed.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

/** Takes an image file dropped on the source field of an {@link ImageDialog}: the field shows its path. */
class DropListener extends DropTarget {
	private static final long serialVersionUID = 1L;

	private final ImageDialog owner;

	DropListener(ImageDialog owner) {
		this.owner = owner;
	}

	@Override
	public synchronized void drop(DropTargetDropEvent event) {
		if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor) || owner.sourceField == null) {
			event.rejectDrop();
			return;
		}
		event.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			// An empty list still completes the drop and leaves the field unchanged.
			if (!files.isEmpty() && files.get(0) instanceof File file) {
				owner.sourceField.setText(file.getAbsolutePath());
			}
			event.dropComplete(true);
		} catch (Exception e) {
			Log.logger.error("The dropped file is not taken: " + e);
			event.dropComplete(false);
		}
	}
}
