package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The descriptor of a project: a properties file in the project folder that holds the project's fields,
 * its constants ({@code const.NAME}) and settings ({@code setting.NAME}), which replace variables in the
 * project's texts. Also the path helpers the project dialogs and reports use.
 */
public class AppUtils {
    private static final String CONST_PREFIX = "const.";
    private static final String SETTING_PREFIX = "setting.";
    private static final String LIST_SEPARATOR = ",";
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    private final File sourceFile;
    private final boolean site;
    private final Properties properties = new Properties();

    /**
     * @param file the descriptor file, or the project folder that holds it (the site descriptor for a site)
     * @param load whether to read it now (when it exists)
     * @param site whether the project is a site
     */
    public AppUtils(File file, boolean load, boolean site) {
        // A folder becomes the descriptor inside it, SITE_MYP for a site and MYP otherwise. A
        // plain file or null stays as given.
        this.sourceFile = file != null && file.isDirectory()
                ? new File(file, (site ? ProjectFormat.SITE_MYP : ProjectFormat.MYP).getFileName()) : file;
        this.site = site;
        if (load) {
            reload();
        }
    }

    /** The descriptor file, when it exists on disk. */
    public File getSourceFile() {
        // Returns null while the file is not on disk, for example a new project before write().
        return sourceFile != null && sourceFile.exists() ? sourceFile : null;
    }

    public boolean isSite() {
        return site;
    }

    /** Reads the descriptor file again. */
    public void reload() {
        // Clearing first makes sure keys deleted from the file do not survive. A missing file
        // leaves the descriptor empty.
        properties.clear();
        if (sourceFile == null || !sourceFile.isFile()) {
            return;
        }
        try (InputStream in = Files.newInputStream(sourceFile.toPath())) {
            properties.load(in);
        } catch (IOException | IllegalArgumentException e) {
            Log.logger.error("cannot read the project descriptor " + sourceFile + ": " + e.getMessage());
        }
    }

    /** Reads the constants and settings again (they are kept in the descriptor file). */
    public void reloadVariables() {
        // Fields are kept only in memory. Constants and settings are taken from the file alone.
        // Example: memory name=A, author=X with file name=B gives name=B and author=X, and a
        // const.K held only in memory is dropped.
        Properties fields = new Properties();
        for (String key : properties.stringPropertyNames()) {
            if (!key.startsWith(CONST_PREFIX) && !key.startsWith(SETTING_PREFIX)) {
                fields.setProperty(key, properties.getProperty(key));
            }
        }
        reload();
        // putIfAbsent lets a value read from the file win over the one kept in memory.
        fields.forEach(properties::putIfAbsent);
    }

    // ------------------------------------------------------------------ fields

    private String get(String key) {
        return properties.getProperty(key);
    }

    private boolean flag(String key) {
        // A missing value gives false, and only "true" in any case gives true.
        return Boolean.parseBoolean(properties.getProperty(key, "false"));
    }

    private List<String> list(String key) {
        String value = properties.getProperty(key);
        // A missing or blank value gives an empty list the caller may modify.
        if (value == null || value.isBlank()) {
            return new ArrayList<>();
        }
        List<String> items = new ArrayList<>();
        // For example, "a, b,,c" gives [a, b, c].
        for (String item : value.split(LIST_SEPARATOR)) {
            if (!item.isBlank()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    public String getDataFolder() { return get("dataFolder"); }
    public String getName() { return get("name"); }
    public String getRevision() { return get("revision"); }
    public String getAuthor() { return get("author"); }
    public String getCompany() { return get("company"); }
    public Object getProtection() { return get("protection"); }
    public String getCategory() { return get("category"); }
    public String getComment() { return get("comment"); }
    public String getSource() { return get("source"); }
    public String getDescription() { return get("description"); }
    public String getSerial() { return get("serial"); }
    public String getAccessCode() { return get("accessCode"); }
    public String getLanguage() { return get("language"); }
    public Object getPayload() { return get("payload"); }
    public String getStartPage() { return get("startPage"); }
    public String getLayout() { return get("layout"); }
    public boolean isMarked() { return flag("marked"); }
    public String getHeader() { return get("header"); }
    public String getFooter() { return get("footer"); }
    public String getStyle() { return get("style"); }
    public String getScript() { return get("script"); }
    public Object getAnonymous() { return get("anonymous"); }
    public String getContact() { return get("contact"); }
    public String getLocation() { return get("location"); }
    public String getCreatedText() { return get("created"); }
    public List<String> getTags() { return list("tags"); }
    public List<String> getGroups() { return list("groups"); }
    public boolean isActivated() { return flag("activated"); }

    /** How the program may be launched from this descriptor ({@link LaunchOption#getValue()}). */
    public int getLaunchMode() {
        try {
            // A missing or non-numeric value gives 0. For example, "2" gives 2 and "x" gives 0.
            return Integer.parseInt(properties.getProperty("launchMode", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setLaunchMode(int mode) {
        // This is held in memory until write().
        properties.setProperty("launchMode", Integer.toString(mode));
    }

    /** The project's constants. */
    public Section getConstants() {
        return new Section(CONST_PREFIX);
    }

    /** The project's settings. */
    public Section getSettings() {
        return new Section(SETTING_PREFIX);
    }

    /** The variables of the descriptor whose keys start with one prefix, without it. */
    public final class Section {
        private final String prefix;

        private Section(String prefix) {
            this.prefix = prefix;
        }

        public Map<String, String> toMap() {
            // Keys are sorted before insertion, so the map keeps alphabetical order. For example,
            // const.b and const.a come out as a, b.
            Map<String, String> map = new LinkedHashMap<>();
            List<String> keys = new ArrayList<>(properties.stringPropertyNames());
            Collections.sort(keys);
            for (String key : keys) {
                if (key.startsWith(prefix)) {
                    // For example, "const.NAME" gives the name "NAME".
                    map.put(key.substring(prefix.length()), properties.getProperty(key));
                }
            }
            return map;
        }

        public Set<Map.Entry<String, String>> entries() {
            // A snapshot, so changes made to it do not reach the descriptor.
            return toMap().entrySet();
        }

        public void put(String name, String value) {
            // This changes memory only, until write() stores the file.
            properties.setProperty(prefix + name, value);
        }
    }

    /**
     * Writes the project's fields, with the constants and settings of this descriptor, to a descriptor file.
     * @return false when the file cannot be written
     */
    public boolean write(Project project, File target, ProjectFormat type) {
        set("format", type == null ? null : type.name());
        set("name", project.getName());
        set("revision", project.getRevision());
        set("author", project.getAuthor());
        set("company", project.getCompany());
        set("category", project.getCategory());
        set("comment", project.getComment());
        set("accessCode", project.getAccessCode());
        set("location", project.getLocation());
        set("serial", project.getSerial());
        set("description", project.getDescription());
        set("source", project.getSource());
        set("dataFolder", project.getDataFolder());
        set("activated", Boolean.toString(project.isActivated()));
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. It uses
        // the default time zone and carries no zone.
        Date created = project.getCreated();
        set("created", created == null ? null : new SimpleDateFormat(DATE_PATTERN).format(created));
        try {
            // getAbsoluteFile gives a bare name a parent, the working directory, so the folders
            // can be created.
            Path parent = target.getAbsoluteFile().toPath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            try (OutputStream out = Files.newOutputStream(target.toPath())) {
                // Every property is written, including keys read earlier that write() did not set.
                // The file is replaced whole.
                properties.store(out, null);
            }
            return true;
        } catch (IOException e) {
            Log.logger.error("cannot write the project descriptor " + target + ": " + e.getMessage());
            // Failure is reported by the return value, not by an exception.
            return false;
        }
    }

    private void set(String key, String value) {
        // A null value removes the key, so a stale value from the file does not stay.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    // ------------------------------------------------------------------ path helpers

    /** The program's home folder (set with -Dapp.home), else the user's home. */
    public static String getHomePath() {
        String home = System.getProperty("app.home");
        // An empty app.home falls back to the user's home too.
        return home != null && !home.isEmpty() ? home : System.getProperty("user.home");
    }

    /** The file of the given name in a folder; the name alone when no folder is given. */
    public static File resolveFile(Path dir, String name) {
        // Without a folder the name is resolved against the working directory.
        return dir == null ? new File(name) : dir.resolve(name).toFile();
    }

    public static File resolveFile(File dir, String name) {
        return dir == null ? new File(name) : new File(dir, name);
    }

    public static File resolveFile(String dir, String name) {
        // An empty folder text is treated like null.
        return dir == null || dir.isEmpty() ? new File(name) : Paths.get(dir, name).toFile();
    }

    /** The file name a project descriptor is saved under. */
    public static String getToken() {
        return ProjectFormat.MYP.getFileName();
    }

    /** Writes a trace line with the caller's place to the log. */
    public static void trace(String text) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // [0] is getStackTrace, [1] is trace, and [2] is its caller. The length check covers a JVM
        // that omits frames.
        String where = stack.length > 2 ? stack[2].toString() : "";
        Log.logger.debug("trace " + where + " " + text);
    }

    /**
     * The descriptor file of a project: the file itself, or the descriptor in a folder.
     * @param create when true a folder without a descriptor gives the place a new one goes
     * @return none when a folder holds no descriptor and {@code create} is false
     */
    public static File findProjectFile(File file, boolean create) {
        if (file == null || !file.isDirectory()) {
            return file;
        }
        // Formats are tried in declaration order, and the first existing file wins.
        for (ProjectFormat format : ProjectFormat.values()) {
            File candidate = new File(file, format.getFileName());
            if (candidate.isFile()) {
                return candidate;
            }
        }
        // A new descriptor always goes under the MYP name, even in a site folder.
        return create ? new File(file, ProjectFormat.MYP.getFileName()) : null;
    }

    /** The main class this program was started with, or none when it is not known. */
    public static String getMainClass() {
        String command = System.getProperty("sun.java.command");
        if (command == null || command.isBlank()) {
            return null;
        }
        // Only the first whitespace-separated token is kept. When launched with -jar this is the
        // jar path, not a class.
        return Arrays.stream(command.trim().split("\\s+")).findFirst().orElse(null);
    }
}
