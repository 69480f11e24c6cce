package unnamed;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;

class ToggleItemsAction extends AbstractAction {
	private final TaskManager items;
	
	ToggleItemsAction(MainWindow owner, String name, TaskManager items) {
		super(name);
		this.items = items;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Flags4[] usePanel = ProgressWorker.getRegistry();
		Iterator<?> tasks = items.getTasks().iterator();
		// without a registry the first task, if any, is handled before the loop checks for more
		if(usePanel == null && tasks.hasNext()) {
			((ProgressWorker) tasks.next()).requestCancel();
		}
		while(tasks.hasNext()) {
			((ProgressWorker) tasks.next()).requestCancel();
		}
	}
}
