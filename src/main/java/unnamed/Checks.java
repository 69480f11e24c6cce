package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

/**
 * File and path checks and helpers shared by the whole program, with the program-wide switches
 * (checking mode, verbose logging) that the callers ask.
 */
public final class Checks {

    /** A path that stands for "no path chosen". */
    public static final Path EMPTY_PATH = Paths.get("");

    /** The folder used when none is configured: the user's working folder. */
    public static final Path DEFAULT_PATH = Paths.get(System.getProperty("user.dir"));

    /** Same as {@link #DEFAULT_PATH}, under the name the licence code uses. */
    public static Path defaultPath = DEFAULT_PATH;

    /** Checking (test) mode: resources come from the class path and side effects such as backups are skipped. */
    private static boolean enabled = Boolean.getBoolean("checks.enabled");
    /**
     * Boolean.getBoolean is true only when the system property is "true" (any case); both switches
     * are read once, at class load.
     */
    private static boolean verbose = Boolean.getBoolean("checks.verbose");
    /**
     * Starts true. begin and end do not nest: one end() after two begin() calls allows changes
     * again.
     */
    private static boolean allowed = true;

    /** The shared state token the UI code reads before its updates; non-null once the program runs. */
    private static final int[] STATE = new int[4];

    private Checks() {
    }

    // ------------------------------------------------------------------ switches

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isVerbose() {
        return verbose;
    }

    public static void setVerbose(boolean value) {
        verbose = value;
    }

    /** Whether interactive camera changes are allowed now (false while a measurement is begun). */
    public static boolean isAllowed() {
        return allowed;
    }

    /** Starts a measurement: interactive camera changes wait until it is finished. */
    public static void begin() {
        allowed = false;
    }

    /** Ends what {@link #begin()} started. */
    public static void end() {
        allowed = true;
    }

    /**
     * All four getters return the same array, not a copy, so a write through one is seen through
     * all.
     */
    public static int[] getKeys() {
        return STATE;
    }

    public static int[] getState() {
        return STATE;
    }

    public static int[] flags() {
        return STATE;
    }

    public static int[] probe() {
        return STATE;
    }

    /** A node may not be given a reserved label: reject it. */
    public static void handleReservedLabel() {
        // Always throws; no line after a call to it runs.
        throw new IllegalArgumentException("reserved label");
    }

    // ------------------------------------------------------------------ text and names

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String asString(Path path) {
        return path == null ? null : path.toString();
    }

    public static String localize(String key) {
        return BundledMessage.lookupOrDefault(key);
    }

    public static String substringBeforeLast(String text, String separator) {
        // A null or empty separator, or no match, returns the text unchanged. Example: ("a.b.c",
        // ".") gives "a.b".
        if (text == null || separator == null || separator.isEmpty()) {
            return text;
        }
        int pos = text.lastIndexOf(separator);
        return pos < 0 ? text : text.substring(0, pos);
    }

    /** The name without its extension. */
    public static String stripExtension(String name) {
        if (name == null) {
            return null;
        }
        // A dot counts only after the last separator: "dir.v2/file" stays whole, "a.tar.gz" gives
        // "a.tar", ".bashrc" gives "".
        int dot = name.lastIndexOf('.');
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf(File.separatorChar));
        return dot > sep ? name.substring(0, dot) : name;
    }

    /** The file name without folder and extension. */
    public static CharSequence baseName(String name) {
        // A null name throws from the File constructor, unlike stripExtension.
        return stripExtension(new File(name).getName());
    }

    /** A name trimmed and in lower case, as names are compared. */
    public static String normalizeName(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }

    /** Shortens a path for display to at most {@code max} characters, keeping its end. */
    public static String abbreviate(Path path, int max) {
        String text = String.valueOf(path);
        // A max below 4 returns the whole text, since "..." plus one character needs 4. Example: a
        // 12-character path with max 8 gives "..." plus its last 5 characters.
        if (text.length() <= max || max < 4) {
            return text;
        }
        return "..." + text.substring(text.length() - (max - 3));
    }

    /** Describes a path for display: its file name, or the whole path when it has none. */
    public static String describePath(Path path) {
        if (path == null) {
            return "";
        }
        Path name = path.getFileName();
        // A root such as "/" has no file name, so the whole path is shown.
        return name == null ? path.toString() : name.toString();
    }

    /** The zip entry name of a relative path: forward slashes, no leading slash. */
    public static String toEntryName(Path path) {
        String name = path.toString().replace(File.separatorChar, '/');
        // Every leading slash goes: "/a/b" gives "a/b".
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        return name;
    }

    /** Trims a text typed by the user. */
    public static CharSequence e(Object text) {
        return text == null ? "" : text.toString().trim();
    }

    /** A file name without its extension. */
    public static String a(String fileName) {
        return stripExtension(fileName);
    }

    /** Whether the path is set and stands on disk. */
    public static boolean g(Path path) {
        return path != null && Files.exists(path);
    }

    /** Deletes a file left over from a failed step; true when it is gone. */
    public static boolean h(Object target) {
        // Anything but a Path or File, null included, gives false; a path already absent counts as
        // deleted.
        if (target instanceof Path p) {
            return delete(p);
        }
        if (target instanceof File f) {
            return delete(f.toPath());
        }
        return false;
    }

    // ------------------------------------------------------------------ paths

    public static Path path(String first, String... more) {
        // A null first part is taken as "", so path(null) is the empty path.
        return Paths.get(first == null ? "" : first, more);
    }

    /** A folder named by a system property, else by the given folder name under the user's home. */
    public static Path lookup(String property, String name) {
        // An unset or empty property falls back to user.home/name; a null name gives the home
        // folder itself.
        String value = property == null ? null : System.getProperty(property);
        if (value != null && !value.isEmpty()) {
            return Paths.get(value);
        }
        return Paths.get(System.getProperty("user.home"), name == null ? "" : name);
    }

    public static String parentPath(File file) {
        return file == null ? null : file.getParent();
    }

    public static File resolve(File file) {
        // Text only, the disk is not asked: ".." segments are folded away and links are not
        // followed. A null file throws; normalize is the null-tolerant form.
        return file.getAbsoluteFile().toPath().normalize().toFile();
    }

    public static File normalize(File file) {
        return file == null ? null : resolve(file);
    }

    public static FileExtension extensionOf(Path path) {
        return getExtension(path);
    }

    public static FileExtension getExtension(Path path) {
        // Only the last dot counts and the result has no dot: "a.tar.gz" gives "gz", "README"
        // gives "", ".bashrc" gives "bashrc".
        String name = path == null || path.getFileName() == null ? "" : path.getFileName().toString();
        int dot = name.lastIndexOf('.');
        return new FileExtension(dot < 0 ? "" : name.substring(dot + 1));
    }

    /** Whether the file name ends with one of the extensions (given as texts or file types, with or without dot). */
    public static boolean hasExtension(Path path, Object... extensions) {
        // Matches the end of the name, ignoring case; no extensions given means false.
        String name = path.getFileName() == null ? "" : path.getFileName().toString().toLowerCase(Locale.ROOT);
        for (Object ext : extensions) {
            if (name.endsWith(dotted(ext).toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private static String dotted(Object extension) {
        String e = String.valueOf(extension);
        // "csv" and ".csv" both become ".csv"; String.valueOf lets file types pass through their
        // toString.
        return e.startsWith(".") ? e : "." + e;
    }

    /** The path with the extension added to its name, or put in place of its own when {@code append} is false. */
    public static Path withExtension(Path path, Object extension, boolean append) {
        // append true: "a.txt" with csv gives "a.txt.csv"; false gives "a.csv". A path with no
        // file name, such as a root, throws NullPointerException.
        String e = dotted(extension);
        String name = path.getFileName().toString();
        String base = append ? name : stripExtension(name);
        return path.resolveSibling(base + e);
    }

    /**
     * Finds an image beside the given base file, in the first format (written as its dotted extension, as
     * {@link ImageFormat#toString()}) that has one; none: null when existingOnly, else the file of the first format.
     */
    public static File resolveImage(File base, boolean existingOnly, Object... formats) {
        for (Object format : formats) {
            // The format is appended to the whole base path as it is, so it must carry its dot:
            // base "scan" with ".png" gives "scan.png".
            File candidate = new File(base.getPath() + format);
            if (candidate.exists()) {
                return candidate;
            }
        }
        // With no formats the result is always null, whatever existingOnly says.
        if (!existingOnly && formats.length > 0) {
            return new File(base.getPath() + formats[0]);
        }
        return null;
    }

    // ------------------------------------------------------------------ checks on disk

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean isValidDirectory(Path path) {
        return path != null && Files.isDirectory(path);
    }

    /** Whether the path is a folder, or can be made one when {@code create} is true. */
    public static boolean isValidPath(Path path, boolean mustExist) {
        if (path == null) {
            return false;
        }
        // An existing folder passes whatever mustExist says; otherwise mustExist false tries to
        // make it, which fails when a file stands there.
        if (Files.isDirectory(path)) {
            return true;
        }
        if (mustExist) {
            return false;
        }
        return ensureDirectory(path);
    }

    public static boolean checkDirectory(Path path, boolean create) {
        if (path == null) {
            return false;
        }
        if (Files.isDirectory(path)) {
            return true;
        }
        return create && ensureDirectory(path);
    }

    /** Whether something can be written at the path (its folder made when {@code create}). */
    public static boolean checkWritable(Path path, boolean create) {
        if (path == null) {
            return false;
        }
        // A path that is no folder (or not there yet) is judged by its parent; a bare file name
        // has no parent and fails.
        Path dir = Files.isDirectory(path) ? path : path.getParent();
        if (dir == null) {
            return false;
        }
        // Without create a missing folder fails at once; with it, the folder is made before
        // writability is asked.
        if (!Files.exists(dir) && (!create || !ensureDirectory(dir))) {
            return false;
        }
        return Files.isWritable(dir);
    }

    /** Checks that each named folder exists under the base, making those that are missing. */
    public static boolean checkAll(Path base, List<String> names) {
        boolean ok = true;
        for (String name : names) {
            // &= rather than &&, so every folder is tried even after one fails.
            ok &= ensureDirectory(base.resolve(name));
        }
        return ok;
    }

    /** Checks that a file exists and can be read; logs it when not. */
    public static boolean checkFile(File file) {
        boolean ok = file != null && file.isFile() && file.canRead();
        if (!ok) {
            Log.logger.warn("missing file: " + file);
        }
        return ok;
    }

    /** Whether a zip file opens and its entries can be read. */
    public static boolean isIntact(File file) {
        try (ZipFile zip = new ZipFile(file)) {
            // Only the entry list is walked; entry contents are not read.
            zip.stream().forEach(e -> e.getName());
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Compares the SHA-256 checksum written in a file with the one of the given file or folder. */
    public static boolean verify(Path checksumFile, Path target) {
        try {
            if (!Files.isRegularFile(checksumFile) || target == null || !Files.exists(target)) {
                return false;
            }
            // Only the first whitespace-separated word counts, so a "<hash>  <name>" line works;
            // hex case is ignored.
            String expected = Files.readString(checksumFile).trim().split("\\s+")[0];
            return expected.equalsIgnoreCase(checksum(target));
        } catch (IOException e) {
            Log.logger.debug(Log.stackTraceOf(e));
            return false;
        }
    }

    /** SHA-256 of a file, or of all files of a folder in name order. */
    public static String checksum(Path target) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        List<Path> files = new ArrayList<>();
        if (Files.isDirectory(target)) {
            try (Stream<Path> walk = Files.walk(target)) {
                // Sorted by full path so a folder's sum does not depend on listing order; only
                // contents are hashed, not names or empty folders.
                walk.filter(Files::isRegularFile).sorted().forEach(files::add);
            }
        } else {
            files.add(target);
        }
        byte[] buffer = new byte[8192];
        for (Path file : files) {
            try (InputStream in = Files.newInputStream(file)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, n);
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Two lower-case hex digits per byte: 64 characters for SHA-256.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ listing

    /** Paths of all files under a folder, as strings. */
    public static List<String> listFiles(Path dir) throws IOException {
        try (Stream<Path> walk = Files.walk(dir)) {
            // Sorted as strings, so the order is lexical, not by folder depth.
            return walk.filter(Files::isRegularFile).map(Path::toString).sorted().toList();
        }
    }

    /** Files of a folder that the filter accepts, into the folders below when {@code recurse}. */
    public static List<File> listFiles(File dir, AppInfo filter, boolean recurse) {
        List<File> result = new ArrayList<>();
        // listFiles() gives null for a non-folder or a read error, taken as no files.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return result;
        }
        // Sorted so the results come in a stable order; case handling follows the platform's File
        // comparison.
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                if (recurse) {
                    result.addAll(listFiles(child, filter, true));
                }
            } else if (accepts(filter, child)) {
                result.add(child);
            }
        }
        return result;
    }

    public static List<File> findFiles(File dir, AppInfo filter, boolean recurse) {
        return listFiles(dir, filter, recurse);
    }

    /** A file extension filter accepts the files with its extension ("*": all); no filter accepts all. */
    private static boolean accepts(AppInfo filter, File file) {
        // A filter that is not a FileExtension, null included, accepts every file.
        if (filter instanceof FileExtension ext && !"*".equals(ext.getExtension())) {
            return file.getName().toLowerCase(Locale.ROOT).endsWith(ext.getDotted().toLowerCase(Locale.ROOT));
        }
        return true;
    }

    // ------------------------------------------------------------------ making and removing

    public static boolean ensureDirectory(Path dir) {
        if (dir == null) {
            return false;
        }
        try {
            // An existing folder counts as success; a file of that name fails. Failures are logged
            // and returned as false, never thrown.
            Files.createDirectories(dir);
            return true;
        } catch (IOException e) {
            Log.logger.error("cannot create folder " + dir + ": " + e.getMessage());
            return false;
        }
    }

    public static boolean ensureDirectory(File dir) {
        return dir != null && ensureDirectory(dir.toPath());
    }

    public static boolean ensureDirectory(String dir) {
        return dir != null && ensureDirectory(Paths.get(dir));
    }

    public static boolean ensureDir(Path dir, boolean clear) {
        // The folder is made before it is cleared; with clear false it is only made.
        return ensureDirectory(dir) && (!clear || clearDirectory(dir));
    }

    /** Makes the folder and its parents exist; a failure is logged (the callers go on and fail on the files). */
    public static void createDirectories(Path dir) {
        ensureDirectory(dir);
    }

    /** Makes the folder of a file (the file's parent) exist. */
    public static boolean prepareDirectory(Path file) {
        // toAbsolutePath first, so a bare file name gets the working folder as parent instead of
        // none.
        Path parent = file.toAbsolutePath().getParent();
        return parent == null || ensureDirectory(parent);
    }

    /** Makes a folder exist, emptied first when {@code clear}. */
    public static boolean prepareDirectory(Path dir, boolean clear) {
        return ensureDir(dir, clear);
    }

    /** Makes the folder of a file exist so that the file can be written. */
    public static boolean prepareFile(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        return parent == null || ensureDirectory(parent);
    }

    /** Makes an output folder, emptied first when {@code clear}. */
    public static boolean prepare(Path dir, boolean clear) {
        return ensureDir(dir, clear);
    }

    /** Ends the work in an output folder: removes it when it stayed empty and {@code keepEmpty} is false. */
    public static boolean finish(Path dir, boolean keepEmpty) {
        // Nothing to do counts as success: keepEmpty, a null path or no folder there.
        if (keepEmpty || dir == null || !Files.isDirectory(dir)) {
            return true;
        }
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(dir)) {
            if (!entries.iterator().hasNext()) {
                // Only an empty folder is removed; any entry, even an empty subfolder, keeps it.
                Files.delete(dir);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The output folder beside the work folder for a job; when the disk has less than the given percent of
     * free space left, the folder is still made, and a warning logged. A file standing where the folder goes is
     * reported as FileAlreadyExistsException; other failures to make the folder as UncheckedIOException.
     */
    public static Path prepareOutputDir(Path workDir, float minFreePercent) throws java.nio.file.FileAlreadyExistsException {
        Path out = workDir.resolve("output");
        try {
            Files.createDirectories(out);
        } catch (java.nio.file.FileAlreadyExistsException e) {
            throw e;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        File f = out.toFile();
        // Checked after the folder is made, so low space only warns. Example: 100 GB total with 4
        // GB usable is 4%, below a minimum of 5. A total of 0 skips the check.
        if (f.getTotalSpace() > 0 && 100f * f.getUsableSpace() / f.getTotalSpace() < minFreePercent) {
            Log.logger.warn("little free space left in " + out);
        }
        return out;
    }

    public static Path prepareOutputDir(File workDir, float minFreePercent) throws IOException {
        return prepareOutputDir(workDir.toPath(), minFreePercent);
    }

    public static void copyFile(File target, File source) throws IOException {
        // Target comes before source. The parent is made first, and an existing target is
        // overwritten.
        Files.createDirectories(target.getAbsoluteFile().getParentFile().toPath());
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void copyFile(File target, Path source) throws IOException {
        copyFile(target, source.toFile());
    }

    /**
     * Copies a file into a folder (or to a file path when the target is no folder), replacing a file already there
     * when {@code replace}; logs a failure.
     *
     * @return whether the copy is there
     */
    public static boolean checkCopy(File source, File target, boolean replace) {
        return transfer(source, target, replace, false);
    }

    /** Moves a file into a folder (or to a file path), as {@link #checkCopy} copies it; logs a failure. */
    public static boolean checkMove(File source, File target, boolean replace) {
        return transfer(source, target, replace, true);
    }

    private static boolean transfer(File source, File target, boolean replace, boolean move) {
        if (source == null || target == null || !source.isFile()) {
            Log.logger.warn("no file to " + (move ? "move" : "copy") + ": " + source);
            return false;
        }
        // An existing folder target gets the file under its own name; any other target is the
        // exact destination.
        Path to = target.isDirectory() ? target.toPath().resolve(source.getName()) : target.toPath();
        // The same file after normalizing counts as done, without touching the disk.
        if (to.toAbsolutePath().normalize().equals(source.toPath().toAbsolutePath().normalize())) {
            return true;
        }
        try {
            Files.createDirectories(to.toAbsolutePath().getParent());
            // Without replace, an existing destination fails with FileAlreadyExistsException,
            // which is logged and gives false.
            StandardCopyOption[] options = replace ? new StandardCopyOption[] { StandardCopyOption.REPLACE_EXISTING }
                    : new StandardCopyOption[0];
            if (move) {
                Files.move(source.toPath(), to, options);
            } else {
                Files.copy(source.toPath(), to, options);
            }
            return true;
        } catch (IOException e) {
            Log.logger.warn("cannot " + (move ? "move " : "copy ") + source + " to " + to + ": " + e);
            return false;
        }
    }

    /** Marks a file as changed now, making it (empty) first when it is missing and {@code create} is set. */
    public static boolean touch(File file, boolean create) {
        try {
            // With create false a missing file stays missing and the result is false.
            if (!file.exists()) {
                if (!create) {
                    return false;
                }
                Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
                Files.createFile(file.toPath());
            }
            // The file system may refuse the time change; that refusal is the false returned.
            return file.setLastModified(System.currentTimeMillis());
        } catch (IOException e) {
            Log.logger.warn("cannot touch " + file + ": " + e.getMessage());
            return false;
        }
    }

    public static ZipFile openZip(File file) throws IOException {
        return new ZipFile(file);
    }

    /** Deletes everything inside a folder, keeping the folder. */
    public static boolean clearDirectory(Path dir) {
        // A missing path or a plain file counts as already clear.
        if (!Files.isDirectory(dir)) {
            return true;
        }
        boolean ok = true;
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(dir)) {
            for (Path entry : entries) {
                // Every entry is tried even after one fails; the folder itself stays.
                ok &= delete(entry);
            }
        } catch (IOException e) {
            return false;
        }
        return ok;
    }

    /** Deletes a file or a whole folder tree; true when it is gone. */
    public static boolean delete(Path path) {
        // Already absent counts as deleted.
        if (path == null || !Files.exists(path)) {
            return true;
        }
        try (Stream<Path> walk = Files.walk(path)) {
            // Reverse order puts children before their folders, so each folder is empty when its
            // turn comes; the walk is listed in full before anything is deleted.
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(p);
            }
            return true;
        } catch (IOException e) {
            Log.logger.warn("cannot delete " + path + ": " + e.getMessage());
            return false;
        }
    }

    public static boolean delete(File file) {
        // A null file counts as deleted.
        return file == null || delete(file.toPath());
    }

    /** Deletes a file or folder tree; when {@code quiet} is false a failure is logged as an error. */
    public static boolean delete(Path path, boolean quiet) {
        boolean ok = delete(path);
        if (!ok && !quiet) {
            Log.logger.error("cannot delete " + path);
        }
        return ok;
    }

    public static boolean deleteRecursive(Path path, boolean quiet) {
        return delete(path, quiet);
    }

    public static boolean deleteTree(File file) {
        return delete(file);
    }

    public static boolean deleteIfExists(File file) {
        return delete(file);
    }

    public static boolean remove(Path path) {
        return delete(path);
    }

    /** Removes a source file whose copy was made: the file, and its folder when that is left empty. */
    public static boolean cleanup(File file, boolean removeEmptyParent) {
        boolean ok = delete(file);
        File parent = file.getParentFile();
        // The parent is listed after the file is gone, so a folder that held only that file is
        // removed; list() gives null when the folder cannot be read, and then it stays.
        String[] left = parent == null ? null : parent.list();
        if (removeEmptyParent && left != null && left.length == 0) {
            ok &= parent.delete();
        }
        return ok;
    }
}
