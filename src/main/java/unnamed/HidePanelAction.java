/*
 * Action listener that, on each event, deselects the owner ViewToolBar's primaryToggle, shows
 * dividerLeftButton and hides dividerRightButton; ShowPanelAction sets the same three the opposite
 * way.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class HidePanelAction extends ActionBase {

    final ViewToolBar owner;

    HidePanelAction(ViewToolBar toolBar, Object target, String label, Component component) {
        super(target, label, component);
        this.owner = toolBar;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.primaryToggle.setSelected(false);
        this.owner.dividerLeftButton.setVisible(true);
        this.owner.dividerRightButton.setVisible(false);
    }

}
