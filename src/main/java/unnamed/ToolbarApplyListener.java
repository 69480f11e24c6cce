/*
 * Apply handler: applies the owner's changes only when owner.isValid(), then always clears the
 * modified flag and refreshes.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarApplyListener implements ActionListener {
    final ActionTarget owner;

    ToolbarApplyListener(ActionTarget v) {
        owner = v;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if (owner.isValid()) {
            owner.apply();
        }
        owner.setModified(false);
        owner.refresh();
    }
    
}
