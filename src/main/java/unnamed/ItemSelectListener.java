/*
 * Listener bound at construction to one Reporter3 item; each action asks the owning ActionTarget
 * to select that item.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ItemSelectListener implements ActionListener {
    final ActionTarget owner;
    private final Reporter3 item;

    ItemSelectListener(ActionTarget v, Reporter3 p) {
        owner = v;
        item = p;
    }
    
    @Override
    public void actionPerformed(ActionEvent arg0) {
        owner.select(item);
    }
}
