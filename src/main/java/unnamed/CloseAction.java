/*
 * Action that, when fired, calls close() on its CloseCommand owner and ignores the event itself.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CloseAction extends AbstractAction {
    final CloseCommand owner;
    CloseAction(CloseCommand owner, String name) {
        super(name);
        this.owner = owner;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        owner.close();
    }
}
