/*
 * Accepts a directory entry only when its file name, normalized by Checks.normalizeName and
 * trimmed, exactly equals the stored name.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class NameMatchFilter implements FilenameFilter {

    final Library library;

    private final String name;

    NameMatchFilter(Library context, String libName) {
        library = context;
        name = libName;
    }

    @Override
    public boolean accept(File dir, String fileName) {
        // The stored name is not trimmed here, so a name with surrounding spaces never matches.
        return Checks.normalizeName(fileName).trim().equals(name);
    }

}
