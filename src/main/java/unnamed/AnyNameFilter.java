/*
 * Accepts every file name, because any string ends with the empty suffix, so accept returns true.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class AnyNameFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        if (name.toLowerCase().endsWith("")) {
            return true;
        } else {
            if (FlowState.isMarked()) {
                DirectoryLister.setRoot("");
            }
            return false;
        }
    }
}
