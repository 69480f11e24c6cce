package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SaveAction extends AbstractAction {
    final GroupedItemBatchTask owner;
    SaveAction(GroupedItemBatchTask owner, String name) {
        super(name);
        this.owner = owner;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        owner.requestCancel();
    }
}
