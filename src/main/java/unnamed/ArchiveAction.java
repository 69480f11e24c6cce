package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The cancel button of an archive export's progress panel: asks its task to stop. */
class ArchiveAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final ProgressWorker task;

	ArchiveAction(ProgressWorker task, final String name) {
		super(name);
		this.task = task;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only asks to stop. ArchiveExporter checks the request once, after the lines are built
		// and before the file is written.
		task.requestCancel();
	}
}
