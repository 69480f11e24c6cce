package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

/**
 * Custom file filter to only include recognized file extensions.
 */
class ExtensionFileFilter extends FileFilter {
    private final String description;
    private final Set<String> extensions;

    public ExtensionFileFilter(String description, String... extensions) {
        this.description = description;
        if (extensions != null) { // null means accept all
            this.extensions = new HashSet<>(Arrays.asList(extensions));
        } else this.extensions = null;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Whether the given file is accepted by this filter.
     */
    @Override
    public boolean accept(File f) {
        // Accept all files when no extensions are set
        if (extensions == null) { return true; }
        if (f != null) {
            if (f.isDirectory()) {
                return true;
            }
            String extension = null;
            String s = f.getName();
            int i = s.lastIndexOf('.');
            // Get the extension of the file
            if (i > 0 && i < s.length() - 1) {
                extension = s.substring(i + 1).toLowerCase();
            }
            if (extension != null) {
                return extensions.contains(extension);
            }
        }
        return false;
    }
}
