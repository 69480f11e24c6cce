package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * The check box of an {@link OptionsPanel} that shows its extended options: checked, the extended panel is added below
 * the options; unchecked, it is taken away.
 */
class ToggleEnabledListener implements ActionListener {

    final OptionsPanel owner;

    ToggleEnabledListener(OptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The source must be a JCheckBox; any other source throws ClassCastException.
        boolean on = ((JCheckBox) e.getSource()).isSelected();
        // Removed first, so repeated checks never add the panel twice. Removing a panel that is
        // not there does nothing.
        owner.optionsPanel.remove(owner.extendedPanel);
        if (on) {
            owner.optionsPanel.add(owner.extendedPanel, "span, growx, wrap");
        }
        owner.extendedPanel.setEnabled(on);
        // Lays the options out again after the add or remove.
        owner.validate();
        owner.repaint();
    }
}
