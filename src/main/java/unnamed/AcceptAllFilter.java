package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A file name filter of the AWT file dialog that shows every file.
 */
class AcceptAllFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        // Every name passes, so the dialog lists all files whatever their extension.
        return true;
    }
}
