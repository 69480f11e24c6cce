/*
 * Makes the owner's six import and export controls follow the source check box: both labels, both
 * choice combos, and the import and export buttons are shown and enabled together, or hidden and
 * disabled together.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class ToggleControlsListener implements ActionListener {
    final OptionsPanel owner;
    ToggleControlsListener(OptionsPanel owner) { this.owner = owner; }
    @Override
    public void actionPerformed(ActionEvent ignored) {
        // This cast requires the listener to be registered only on a JCheckBox; any other source
        // throws ClassCastException.
        JCheckBox c = (JCheckBox) ignored.getSource();
        boolean sel = c.isSelected();
        owner.statusLabel.setVisible(sel);
        owner.statusLabel.setEnabled(sel);
        owner.firstChoiceCombo.setVisible(sel);
        owner.firstChoiceCombo.setEnabled(sel);
        owner.importButton.setVisible(sel);
        owner.importButton.setEnabled(sel);
        owner.countLabel.setVisible(sel);
        owner.countLabel.setEnabled(sel);
        owner.secondChoiceCombo.setVisible(sel);
        owner.secondChoiceCombo.setEnabled(sel);
        owner.exportButton.setVisible(sel);
        owner.exportButton.setEnabled(sel);
    }
}
