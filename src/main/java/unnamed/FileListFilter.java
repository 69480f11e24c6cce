package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Lists the projects of a folder for the project combo box: project descriptor files, and folders that hold one.
 */
class FileListFilter implements FileFilter {
    private final FileListComboBox owner;

    FileListFilter(FileListComboBox owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File file) {
        // A folder is listed only when a project file is found in it.
        if (file.isDirectory()) {
            return AppUtils.findProjectFile(file, false) != null;
        }
        for (ProjectFormat format : ProjectFormat.values()) {
            // Files match by their whole name, ignoring case, not by extension.
            if (file.getName().equalsIgnoreCase(format.getFileName())) {
                return true;
            }
        }
        return false;
    }
}
