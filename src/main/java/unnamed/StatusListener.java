package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/** Help button of the entry editor ({@link MainWindow3}): shows the editor's summary of how to use it. */
class StatusListener extends AbstractAction {
    final MainWindow3 owner;

    StatusListener(MainWindow3 owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // A modal box over the editor, titled like it. The summary is built on each press, so it
        // shows the editor's current state.
        JOptionPane.showMessageDialog(owner, owner.buildSummary(), owner.getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }
}
