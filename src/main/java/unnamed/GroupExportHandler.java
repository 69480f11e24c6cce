package unnamed;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JFileChooser;

/**
 * The main window's {@link ExportHandler}: the "export" entry of an item group's menu writes the group to a file the
 * user chooses, as {@link ItemGroup2#save} writes it (its diagram, the names of its items, its colour) and
 * {@link ItemGroup2#load} reads it back.
 */
class GroupExportHandler implements ExportHandler {

    @Override
    public void export(AppContext2 context, ItemGroup2 group) {
        CustomFileChooser chooser = new CustomFileChooser();
        chooser.setDialogTitle("Export group");
        // The chooser starts on the group's name only when that name has visible text; otherwise
        // it keeps its own default.
        if (group.getName() != null && !group.getName().isBlank()) {
            chooser.setSelectedFile(new File(group.getName()));
        }
        // Cancelling or closing the dialog writes nothing.
        if (chooser.showSaveDialog(context) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        // FileOutputStream truncates an existing file of that name. Try-with-resources closes the
        // stream even when save throws, and whatever was written before the failure stays in the
        // file.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            group.save(out, ChoiceSource.SESSION_FILE_VERSION, "", false, file.toPath());
        } catch (Exception e) {
            // Failures are only logged; the user sees no message.
            Log.logger.error("group cannot be exported: " + Log.describe(e));
        }
    }
}
