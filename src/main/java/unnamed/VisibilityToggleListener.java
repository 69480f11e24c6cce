/*
 * Each action flips the visibility of the owner's dialog, showing it when hidden and hiding it
 * when shown.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VisibilityToggleListener implements ActionListener {
    final MainFrame2 owner;

    VisibilityToggleListener(MainFrame2 oa) {
        owner = oa;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        owner.dialog.setVisible(!owner.dialog.isVisible());
    }
    
}
