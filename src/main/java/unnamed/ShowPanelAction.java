package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Action listener that, on each event, selects the owner ViewToolBar's primaryToggle, hides
 * dividerLeftButton and shows dividerRightButton, which is the reverse of HidePanelAction.
 */
class ShowPanelAction extends ActionBase {

    final ViewToolBar owner;

    ShowPanelAction(ViewToolBar toolBar, Object target, String label, Component component) {
        super(target, label, component);
        this.owner = toolBar;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.primaryToggle.setSelected(true);
        this.owner.dividerLeftButton.setVisible(false);
        this.owner.dividerRightButton.setVisible(true);
    }

}
