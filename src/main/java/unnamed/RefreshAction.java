/*
 * Action listener that calls refresh() on the owner ViewToolBar's dockable for each action event;
 * ActionBase keeps the target, label and component.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class RefreshAction extends ActionBase {

    final ViewToolBar owner;

    RefreshAction(ViewToolBar toolBar, Object target, String label, Component component) {
        super(target, label, component);
        this.owner = toolBar;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.dockable.refresh();
    }

}
