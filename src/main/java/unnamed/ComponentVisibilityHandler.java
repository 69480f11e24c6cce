package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JOptionPane;

/** Clears the answer of an {@link OptionPaneDialog} each time it is shown, so that it can be asked again. */
class ComponentVisibilityHandler extends ComponentAdapter {
    private final OptionPaneDialog owner;

    ComponentVisibilityHandler(OptionPaneDialog owner) {
        this.owner = owner;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        // An option pane keeps its last value; resetting it lets a later read tell a new answer
        // from the earlier one.
        owner.getOptionPane().setValue(JOptionPane.UNINITIALIZED_VALUE);
    }
}
