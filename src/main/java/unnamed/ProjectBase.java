package unnamed;

import java.nio.file.Path;

/**
 * A library of files the program keeps in a base folder of its own (such as the path library): a campaign whose
 * folder is the base, which it makes when it is configured.
 */
public class ProjectBase extends Campaign {

    public ProjectBase(String type, Path base) {
        // The third argument is false for every library.
        super(type, base, false);
    }

    /** The base folder of the library. */
    public Path getBase() {
        return getDirectory();
    }

    /**
     * Makes the base folder of the library.
     * @return whether it stands on disk
     */
    public boolean applyConfig(ProgressWorker worker) {
        boolean ok = Checks.ensureDirectory(getBase());
        if (!ok) {
            // A failure is logged and returned, not thrown, and the worker is not used.
            Log.logger.error("cannot make the library folder " + getBase());
        }
        return ok;
    }
}
