package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * File helpers of the start and of the export code: reading a token file, checking a lock file, expanding
 * a glob on the command line, and the folder helpers of {@link Checks} under the names these callers use.
 */
public final class FileUtils2 {

    /** The folder a save dialog starts in when none was used before. */
    public static final Path defaultDirectory = Paths.get(System.getProperty("user.home"));

    private FileUtils2() {
    }

    /** The first line of a text file (trimmed); an empty file gives an empty text. */
    public static String readFirstLine(Path path) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            String line = reader.readLine();
            // readLine gives null at the end of the file, so an empty file yields "".
            return line == null ? "" : line.trim();
        }
    }

    /** Whether a file can be made or written at this place (its folder exists and is writable). */
    public static boolean isValidFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            // An existing folder at this place does not count as a valid file.
            return file.isFile() && file.canWrite();
        }
        // The path is made absolute first, so a bare name such as "out.txt" gets the working
        // folder as its parent instead of null.
        File parent = file.getAbsoluteFile().getParentFile();
        return parent != null && parent.isDirectory() && parent.canWrite();
    }

    /**
     * The files a command-line pattern names: the path itself when it has no wildcard, else the files
     * below the pattern's fixed folder that match it.
     */
    public static List<Path> expandGlob(String pattern) {
        List<Path> result = new ArrayList<>();
        if (pattern == null || pattern.isEmpty()) {
            return result;
        }
        // Backslashes are turned into slashes so that either separator splits off the fixed
        // folder.
        String normalized = pattern.replace('\\', '/');
        int wildcard = indexOfWildcard(normalized);
        if (wildcard < 0) {
            // Without a wildcard the path is returned as given, whether or not it exists.
            result.add(Paths.get(pattern));
            return result;
        }
        int slash = normalized.lastIndexOf('/', wildcard);
        Path base = slash < 0 ? Paths.get(".") : Paths.get(normalized.substring(0, slash + 1));
        String glob = slash < 0 ? normalized : normalized.substring(slash + 1);
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + glob);
        if (!Files.isDirectory(base)) {
            return result;
        }
        try (Stream<Path> walk = Files.walk(base)) {
            // Paths are matched relative to base, so "*" matches only files directly in it; deeper
            // files need the pattern to name their folders. Sorting gives a stable order.
            walk.filter(Files::isRegularFile).filter(p -> matcher.matches(base.relativize(p))).sorted()
                    .forEach(result::add);
        } catch (IOException e) {
            Log.logger.warn("cannot list " + base + ": " + e.getMessage());
        }
        return result;
    }

    private static int indexOfWildcard(String text) {
        for (int i = 0; i < text.length(); i++) {
            // Each of these characters opens a glob construct.
            if ("*?[{".indexOf(text.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /** A path shortened for display to at most {@code max} characters. */
    public static String shorten(Path path, int max) {
        return Checks.abbreviate(path, max);
    }

    public static boolean ensureDirectory(Path dir) {
        return Checks.ensureDirectory(dir);
    }

    public static boolean clearDirectory(Path dir) {
        return Checks.clearDirectory(dir);
    }

    /** Empties the folder (none given: nothing to do), and deletes the folder itself too when {@code removeSelf}. */
    public static boolean clearDirectory(Path dir, boolean removeSelf) {
        // A missing folder gives false, not an exception.
        if (dir == null) {
            return false;
        }
        return removeSelf ? Checks.delete(dir) : Checks.clearDirectory(dir);
    }

    public static void createDirectories(Path dir) throws IOException {
        Checks.createDirectories(dir);
    }

    public static boolean delete(File file) {
        return Checks.delete(file);
    }
}
