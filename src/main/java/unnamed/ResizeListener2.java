package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JOptionPane;

/** Clears the answer of an {@link RadioChoiceDialog} each time it is shown, so that it waits for a new one. */
class ResizeListener2 extends ComponentAdapter {
    final RadioChoiceDialog owner;

    ResizeListener2(RadioChoiceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        // UNINITIALIZED_VALUE marks the pane as unanswered, so an answer left from the previous
        // showing is not taken as the new one.
        owner.optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
    }
}
