package unnamed;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;

class ActiveItemsAction extends AbstractAction {

	private final TaskManager items;

	ActiveItemsAction(MainWindow owner, String name, TaskManager items) {
		super(name);
		this.items = items;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Flags4[] registry = ProgressWorker.getRegistry();
		Iterator<?> tasks = items.getTasks().iterator();
		// without a registry the first task, if any, is handled before the loop checks for more
		if(registry == null && tasks.hasNext()) {
			((ProgressWorker) tasks.next()).pause();
		}
		while(tasks.hasNext()) {
			((ProgressWorker) tasks.next()).pause();
		}
	}

}
