/*
 * Enables the owner's extended combo and edit button when the clicked radio button becomes
 * selected, and disables them when it is cleared. Either control is skipped while it is still
 * null.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class EnableOnSelectListener implements ActionListener {
    final OptionsPanel owner;
    EnableOnSelectListener(OptionsPanel owner) { this.owner = owner; }
    @Override
    public void actionPerformed(ActionEvent ignored) {
        JRadioButton radio = (JRadioButton) ignored.getSource();
        boolean sel = radio.isSelected();
        if (owner.extendedCombo != null) owner.extendedCombo.setEnabled(sel);
        if (owner.editButton != null) owner.editButton.setEnabled(sel);
    }
}
