package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Remove button of an {@link OptionsPanel}: takes the entry of the selected table row (found by the id in its first
 * column) off the node and the row out of the table.
 */
class RemoveItemAction implements ActionListener {

    final OptionsPanel owner;

    RemoveItemAction(OptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int row = owner.table.getSelectedRow();
        // With no row selected, neither the node nor the table changes.
        if (row < 0) {
            return;
        }
        // The first column's value is turned into text to look up the entry.
        Child entry = owner.account.findChild(String.valueOf(owner.tableModel.getValueAt(row, 0)));
        if (entry != null) {
            owner.account.getConstraints().remove(entry);
        }
        // The row is removed even when no entry matched its id.
        owner.tableModel.removeRow(row);
    }
}
