/*
 * Action listener that, on each event, has the owner ProjectWindow's tree load the window's root,
 * passing true for both flags.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class TabAction extends ActionBase {

    final ProjectWindow owner;

    TabAction(ProjectWindow window, Object target, String label, Component component) {
        super(target, label, component);
        this.owner = window;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.getTree().loadRoot(this.owner.root, true, true);
    }

}
