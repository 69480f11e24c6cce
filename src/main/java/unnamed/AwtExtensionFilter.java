package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/**
 * A file name filter of the AWT file dialog that shows the files with one of the given extensions
 * (with or without the dot, in any case).
 */
class AwtExtensionFilter implements FilenameFilter {
    private final String[] suffixes;

    AwtExtensionFilter(String[] extensions) {
        suffixes = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            String ext = extensions[i].toLowerCase(Locale.ROOT);
            suffixes[i] = ext.startsWith(".") ? ext : "." + ext;
        }
    }

    @Override
    public boolean accept(File dir, String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
