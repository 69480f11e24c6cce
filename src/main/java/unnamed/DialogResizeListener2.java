package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JOptionPane;

/** Clears the answer of an {@link InputDialog} each time it is shown, so that it waits for a new one. */
class DialogResizeListener2 extends ComponentAdapter {
    final InputDialog owner;

    DialogResizeListener2(InputDialog owner) {
        this.owner = owner;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        // Without this, a value left from the previous showing would count as the answer straight
        // away.
        owner.optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
    }
}
