/*
 * Builds on GuardedFile by taking a snapshot of the file's length and existence once, at
 * construction. Later length() and exists() calls return the stored values instead of asking the
 * file system again. Each constructor first lets GuardedFile register the file and then calls
 * cacheAttributes. The snapshot goes stale if the file changes, unless cacheAttributes is called
 * again.
 */
package unnamed;

import java.io.File;
import java.net.URI;

class CachedFile extends GuardedFile {
    private Long cachedLength;
    private Boolean cachedExists;

    public CachedFile(File parent) {
        // Rebuilds the same path from the given file's parent directory and its name.
        super(parent.getParentFile(), parent.getName());
        cacheAttributes();
    }

    public CachedFile(File parent, String child) {
        super(parent, child);
        cacheAttributes();
    }

    public CachedFile(String parent, String child) {
        super(new File(parent), child);
        cacheAttributes();
    }

    public CachedFile(URI parent) {
        super(parent);
        cacheAttributes();
    }

    public CachedFile(String pathname) {
        super(pathname);
        cacheAttributes();
    }

    public void cacheAttributes() {
        boolean A = Node7.getFlag();
        // These go to the GuardedFile overrides, so taking the snapshot records one length access
        // and one existence access.
        cachedLength = super.length();
        cachedExists = super.exists();
        if (Flags4.isActive()) {
            Node7.setFlag(!A);
        }
    }

    @Override
    public long length() {
        // Unboxes the snapshot; no access is recorded and the file is not read here.
        return cachedLength;
    }

    @Override
    public boolean exists() {
        return cachedExists;
    }
}
