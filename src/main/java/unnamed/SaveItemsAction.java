package unnamed;

import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * The main window's "save tracks" toolbar button: writes each of the session's tracks to a document file of its own
 * (named after the track) in a chosen folder, as {@link ItemGroup3#exportTo} writes it; the window's open button
 * ({@link LoadFileAction}) reads such documents back, several at once.
 */
class SaveItemsAction extends AbstractAction {
    final AppContext2 owner;
    private final AppContext2 dialogParent;

    SaveItemsAction(AppContext2 owner, String name, AppContext2 dialogParent) {
        super(name);
        this.owner = owner;
        this.dialogParent = dialogParent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        CustomFileChooser chooser = new CustomFileChooser();
        chooser.setDialogTitle("Save tracks");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        // Cancelling or closing the dialog writes nothing.
        if (chooser.showSaveDialog(this.dialogParent) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File folder = chooser.getSelectedFile();
        // The count includes named tracks too, so a default name gives the track's place: an
        // unnamed third track is saved as track3.
        int number = 0;
        for (ItemGroup3 track : this.owner.session.getItems()) {
            number++;
            String name = track.getName() == null || track.getName().isBlank() ? "track" + number : track.getName();
            // A name without the document extension gets it added. Tracks with the same name write
            // to the same file, one after the other.
            File file = SaveProjectAction.withExtension(new File(folder, name), AppContext2.documentFilter);
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
                track.exportTo(out, ChoiceSource.SESSION_FILE_VERSION, null, null, false, file.toPath());
            } catch (Exception e) {
                Log.logger.error("track cannot be saved: " + Log.describe(e));
            }
        }
    }
}
