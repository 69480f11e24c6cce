package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/** Help button of the item picker ({@link ItemPickerFrame}): shows the picker's description. */
class HelpContext extends AbstractAction {
    final ItemPickerFrame owner;

    HelpContext(ItemPickerFrame owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Modal over the picker; the picker's title doubles as the dialog's title.
        JOptionPane.showMessageDialog(owner, owner.describe(), owner.getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }
}
