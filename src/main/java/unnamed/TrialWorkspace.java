package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The workspace of a trial run: the default project, with the files named on the command line
 * (each argument may be a glob that names several).
 */
public class TrialWorkspace extends Document {
    /**
     * Static: shared by every workspace and replaced whole by each setPaths call.
     */
    private static final List<Path> paths = new ArrayList<>();

    /** The files named on the command line: paths, or lists of paths that a glob gave. */
    public static void setPaths(List<?> files) {
        // Cleared first, so null or an empty list leaves no paths. Anything that is neither a path
        // nor a collection is skipped, and only one level of nesting is read.
        paths.clear();
        if (files != null) {
            for (Object file : files) {
                if (file instanceof Path p) {
                    paths.add(p);
                } else if (file instanceof Collection<?> many) {
                    for (Object f : many) {
                        if (f instanceof Path p) {
                            paths.add(p);
                        }
                    }
                }
            }
        }
    }

    public static List<Path> getPaths() {
        // A read-only view that follows later setPaths calls.
        return Collections.unmodifiableList(paths);
    }
}
