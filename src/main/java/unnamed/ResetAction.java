/*
 * Action listener that calls reset() on the static MainFrame3.swatch for each action event,
 * whichever frame it was built with.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class ResetAction extends ActionBase {

    final MainFrame3 owner;

    ResetAction(MainFrame3 frame, Object target, String label, Component component) {
        super(target, label, component);
        this.owner = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        MainFrame3.swatch.reset();
    }

}
