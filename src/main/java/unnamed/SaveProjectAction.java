package unnamed;

import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The main window's "save" toolbar button: writes the session (its tracks and their nodes) to a data file, the
 * kind of file the window's load button ({@link LoadFileAction2}) reads back.
 */
class SaveProjectAction extends AbstractAction {
    final AppContext2 owner;
    private final AppContext2 dialogParent;

    SaveProjectAction(AppContext2 owner, String name, AppContext2 dialogParent) {
        super(name);
        this.owner = owner;
        this.dialogParent = dialogParent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        CustomFileChooser chooser = new CustomFileChooser();
        chooser.setDialogTitle("Save session");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(AppContext2.dataFilter);
        chooser.setFileFilter(AppContext2.dataFilter);
        // Cancelling or closing the dialog writes nothing.
        if (chooser.showSaveDialog(this.dialogParent) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The extension is added only when the chosen name has none the filter accepts.
        File file = withExtension(chooser.getSelectedFile(), AppContext2.dataFilter);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            this.owner.session.save(out);
        } catch (Exception e) {
            Log.logger.error("session cannot be saved: " + Log.describe(e));
        }
    }

    /** The file, with the filter's first extension added when its name has none of the filter's extensions. */
    static File withExtension(File file, javax.swing.filechooser.FileFilter filter) {
        // An extension filter also accepts directories, so a directory path comes back unchanged.
        // So does any filter that is not an extension filter, or has no extensions. Example:
        // "scan" with extensions {ext} becomes "scan.ext".
        if (filter instanceof FileNameExtensionFilter extensions && !filter.accept(file)
                && extensions.getExtensions().length > 0) {
            return new File(file.getPath() + "." + extensions.getExtensions()[0]);
        }
        return file;
    }
}
