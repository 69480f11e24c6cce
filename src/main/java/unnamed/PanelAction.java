package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Cancel button of the progress panel of a {@link DownloadTask}: asks the task to stop. */
class PanelAction extends AbstractAction {
    final DownloadTask owner;

    PanelAction(DownloadTask owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Only asks; when or whether the task stops is up to it.
        owner.requestCancel();
    }
}
