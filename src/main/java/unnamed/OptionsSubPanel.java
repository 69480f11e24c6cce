package unnamed;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * The panel of the extended options of an {@link OptionsPanel} (snapshot, from/to objects): enabling or disabling it
 * does the same to every control on it.
 */
class OptionsSubPanel extends JPanel {

    final OptionsPanel owner;

    OptionsSubPanel(OptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the direct children are switched; a control nested inside a child panel follows
        // only if that child passes the call on.
        for (Component c : getComponents()) {
            c.setEnabled(enabled);
        }
    }
}
