/*
 * Action listener that resets every active entry of the AttributeLookup returned by getInstance,
 * then calls flush() once after the loop, so the flush comes after all resets.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class ResetAllAction extends ActionBase {

    final Toolbar owner;

    ResetAllAction(Toolbar toolbar, Object target, String label, Component component) {
        super(target, label, component);
        this.owner = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        AttributeLookup lookup = AttributeLookup.getInstance();
        lookup.getEntries().forEach(entry -> {
            if (entry.isActive()) {
                entry.reset();
            }
        });
        lookup.flush();
    }

}
