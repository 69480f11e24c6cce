/*
 * Accepts directories, so listings can recurse, and files whose lowercased name ends with the
 * candidate extension.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

class ExtensionFileFilter2 implements FileFilter {
    @Override
    public boolean accept(final File file) {
        // Only the file name is lowercased, so an extension containing uppercase letters never
        // matches.
        return (file.isDirectory()
                || file.getName().toLowerCase().endsWith(Candidate.FILE_TYPE.getExtension())) ? true : false;
    }
}
