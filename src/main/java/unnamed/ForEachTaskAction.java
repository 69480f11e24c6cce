package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Triggers a function for every task in the given task manager.
 */
class ForEachTaskAction extends AbstractAction {
    private final TaskManager source;
    final MainWindow owner;
    ForEachTaskAction(MainWindow owner, String name, TaskManager source) {
        super(name);
        this.owner = owner;
        this.source = source;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        for (ProgressWorker task: source.getTasks()) {
            task.pause();
        }
    }
}
