package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;
import java.util.function.Consumer;

/**
 * The drop target of the media browser ({@link MediaBrowserDialog}): hands each file dropped on it to the
 * browser, which adds it to the shown collection. The browser sets it on its content while drops are enabled.
 */
public class MediaDropTarget extends DropTarget {

	private static final long serialVersionUID = 1L;

	private final transient Consumer<File> loader;

	public MediaDropTarget(Consumer<File> loader) {
		this.loader = loader;
	}

	@Override
	public synchronized void drop(DropTargetDropEvent event) {
		// Only file lists are taken; other drops are rejected before anything is accepted.
		if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			event.rejectDrop();
			return;
		}
		// Accept comes first because a drop's transfer data is read only after acceptDrop.
		event.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			for (Object file : (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor))
				loader.accept((File) file);
			event.dropComplete(true);
		} catch (Exception e) {
			Log.logger.warn(Log.stackTraceOf(e));
			event.dropComplete(false);
		}
	}
}
