package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

/**
 * Tool bar action of the model editor: saves the campaign in use into a folder the user names (a copy of the
 * campaign's folder).
 */
class ExportAction extends AbstractAction {
    final ModelEditorPanel owner;

    ExportAction(ModelEditorPanel owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new presenter is asked on each press; with no campaign in use the action does nothing.
        Campaign campaign = new Presenter().getCampaign();
        if (campaign == null) {
            return;
        }
        File target = FileDialogs.showSaveDialog(ChooserMode.SAVE_ONE, ModelEditorPanel.currentDirectory, null);
        // With no file chosen nothing is installed.
        if (target != null) {
            campaign.install(null, target.toPath());
        }
    }
}
