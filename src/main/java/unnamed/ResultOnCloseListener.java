/*
 * On close, asks the manager dialog to refresh the block for the current block's source;
 * currentBlock must be set by then, since it is read without a check.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ResultOnCloseListener extends WindowAdapter {
    final ManagerDialog owner;

    ResultOnCloseListener(ManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.refreshBlockFor(owner.currentBlock.getSource());
    }
}
