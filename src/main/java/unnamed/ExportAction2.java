/*
 * Lets the user pick a text file and dumps the session into it: each track writes its own text,
 * followed by the text of each of its child nodes, all into one data stream. A failure at any
 * point is logged and ends the export, keeping whatever was already written.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * The main window's "export" toolbar button: writes the session's tracks as text to a chosen text file, each
 * node of each track as its {@link BaseNode#exportText} writes it.
 */
class ExportAction2 extends AbstractAction {
    final AppContext2 owner;
    private final AppContext2 dialogParent;

    ExportAction2(AppContext2 owner, String name, AppContext2 dialogParent) {
        super(name);
        this.owner = owner;
        this.dialogParent = dialogParent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        CustomFileChooser chooser = new CustomFileChooser();
        chooser.setDialogTitle("Export");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(AppContext2.textFilter);
        chooser.setFileFilter(AppContext2.textFilter);
        // Cancelling or closing the dialog returns before any file is touched.
        if (chooser.showSaveDialog(this.dialogParent) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = SaveProjectAction.withExtension(chooser.getSelectedFile(), AppContext2.textFilter);
        // Try-with-resources closes the stream even when a track or node fails part way.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            for (ItemGroup3 track : this.owner.session.getItems()) {
                track.exportText(out);
                for (BaseNode node : track.getChildren()) {
                    node.exportText(out);
                }
            }
        } catch (Exception e) {
            // The failure is only logged, and the user sees no message.
            Log.logger.error("session cannot be exported: " + Log.describe(e));
        }
    }
}
