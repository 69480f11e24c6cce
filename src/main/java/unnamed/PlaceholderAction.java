/*
 * Keeps an EntryManagerFrame owner and a display name; actionPerformed ignores its event and
 * changes no state.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PlaceholderAction extends AbstractAction {
    final EntryManagerFrame owner;

    PlaceholderAction(EntryManagerFrame owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
    }
}
