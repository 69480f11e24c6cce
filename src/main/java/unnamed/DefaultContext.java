package unnamed;

import java.util.Set;

/**
 * The application context of a run with the program's defaults (a template run): chosen on the command line
 * by one of its names.
 */
public class DefaultContext extends AppContext3 {
    private static final Set<String> NAMES = Set.of("-default", "--default", "-template", "--template");

    /** Whether one of the arguments names this context. */
    public static boolean matchesAnyName(String[] args) {
        // A null argument array names nothing.
        if (args == null) {
            return false;
        }
        for (String arg : args) {
            // Null entries are skipped, and the match ignores case, so "--Template" also matches.
            if (arg != null && NAMES.contains(arg.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
