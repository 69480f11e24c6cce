package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Names of the files the program makes for itself: the lock file of a running copy is named after the user
 * and the process, so that a lock left by a copy that no longer runs can be told apart and removed.
 */
public final class FileNames {
    private static final char SEPARATOR = '_';

    private FileNames() {
    }

    /** The base name of this copy's lock file: user name and process id. */
    public static String getPrefix() {
        // Underscores in the user name become '-', so the last '_' always comes just before the
        // pid. User "a_b" with pid 4242 gives "a-b_4242".
        return System.getProperty("user.name", "user").replace(SEPARATOR, '-') + SEPARATOR + ProcessHandle.current().pid();
    }

    /** Whether a lock file's base name belongs to a copy of the program that still runs. */
    public static boolean isValidName(String baseName) {
        if (baseName == null) {
            return false;
        }
        // Only the text after the last '_' is read as the pid.
        int pos = baseName.lastIndexOf(SEPARATOR);
        if (pos < 0) {
            return false;
        }
        try {
            long pid = Long.parseLong(baseName.substring(pos + 1));
            // A pid with no running process gives false.
            return ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The file name without its extension. */
    public static Path withoutExtension(Path fileName) {
        return Paths.get(Checks.stripExtension(fileName.toString()));
    }
}
