package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Reads the import dialog's source folder again and filters its files each time the dialog is shown. */
class RefreshOnShowListener extends ComponentAdapter {
	final ImportDialog owner;

	RefreshOnShowListener(ImportDialog owner) {
		this.owner = owner;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// The folder is read again before filtering, so the filter sees its current files.
		owner.initPath();
		owner.applyFilter();
	}
}
