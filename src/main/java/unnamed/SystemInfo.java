package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Where the program runs and keeps its files: its folders (base, data, configuration, preferences,
 * subscriptions, work, output), the user, host and system, its theme, and the named values the
 * session sets. The application context ({@link AppContext}) is the one instance.
 */
public class SystemInfo {

	/** the extension of the program's project files */
	public static final FileExtension FILE_TYPE = new FileExtension("prj");

	/** the colour value (hex) that reports use for the accent */
	public static String blueValue = "#0000ff";

	/**
	 * Static, so it is shared by every instance, unlike the theme object.
	 */
	private static String themeName = "default";

	private static SystemInfo current;

	private final Map<Object, Object> properties = new LinkedHashMap<>();
	private final Theme theme = new Theme();
	private String baseDir = System.getProperty("user.dir");
	/**
	 * Never null, because setSessionId turns null into "".
	 */
	private String sessionId = "";
	private Path outputPath;
	private Project3 projector;
	private Class<?> mainClass;
	/**
	 * Starts false when there is no screen, and setInteractive can change it.
	 */
	private boolean interactive = !java.awt.GraphicsEnvironment.isHeadless();
	/** The text options of each demo mode (the options dialog shows and edits them); a mode's defaults until it is stored. */
	private final Map<render.DemoMode, app.render.Glyph> options = new java.util.EnumMap<>(render.DemoMode.class);

	protected SystemInfo() {
		// The last instance made becomes the one that getInstance answers.
		current = this;
	}

	// ---- the instance --------------------------------------------------------------------------

	/** @return the running program's instance (its application context) */
	public static SystemInfo getInstance() {
		// Before any instance exists, the application context is asked for one.
		return current != null ? current : AppContext.getInstance();
	}

	public static SystemInfo get() { return getInstance(); }

	public static SystemInfo getCurrent() { return getInstance(); }

	public static SystemInfo a() { return getInstance(); }

	/** The options of a demo mode: those stored for it, else the mode's defaults. */
	public app.render.Glyph getOptions(render.DemoMode mode) {
		// The default made for a mode is stored, so later edits to it persist without setOptions.
		return options.computeIfAbsent(mode, app.render.Glyph::new);
	}

	/** Stores the options of their demo mode. */
	public void setOptions(app.render.Glyph modeOptions) {
		// Keyed by the options' own mode, so a later put for the same mode replaces the earlier
		// one.
		options.put(modeOptions.getMode(), modeOptions);
	}

	// ---- names ---------------------------------------------------------------------------------

	/** @return the path with "." and ".." parts resolved, absolute */
	public static Path normalize(Path path) {
		return path == null ? null : path.toAbsolutePath().normalize();
	}

	/** @return the name with accents dropped and every character that a file name cannot hold made "_" */
	public static String toValidName(String name) {
		// A null name gives "".
		if (name == null)
			return "";
		// Decomposing first lets accents drop off as separate marks, so "Café" becomes "Cafe".
		// Outer spaces are trimmed.
		String plain = Normalizer.normalize(name.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		// For example, "a/b: c?" becomes "a_b_ c_".
		return plain.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}

	/** @return "windows", "mac" or "linux" */
	public static String getOsName() {
		// The root locale keeps lower-casing independent of the user's language. Anything neither
		// Windows nor Mac counts as linux.
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (os.contains("win"))
			return "windows";
		if (os.contains("mac"))
			return "mac";
		return "linux";
	}

	/** @return the two-letter code of the user's language */
	public static String getLanguageCode() {
		return Locale.getDefault().getLanguage();
	}

	/** @return the code that names projects when no project is open */
	public static String getDefaultCode() {
		return "PRJ";
	}

	public static void setThemeName(String name) { themeName = name; }

	public static String getThemeName() { return themeName; }

	public String getThemeId() { return themeName; }

	public String getHostName() {
		try {
			// getLocalHost may fail with UnknownHostException, an IOException. Then the HOSTNAME
			// variable is used, then "localhost".
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return System.getenv().getOrDefault("HOSTNAME", "localhost");
		}
	}

	public String getUserName() { return System.getProperty("user.name", ""); }

	public String getCurrentUser() { return getUserName(); }

	/**
	 * The main class also names the user folder through getCommandName, so call setMainClass
	 * before asking for folders. A class MainApp gives .mainapp.
	 */
	public String getProductName() { return mainClass != null ? mainClass.getSimpleName() : "app"; }

	public String getCommandName() { return getProductName().toLowerCase(Locale.ROOT); }

	public String getPluginName() { return getProductName() + "-plugin"; }

	public String getVersionText() {
		Package p = mainClass != null ? mainClass.getPackage() : null;
		String v = p != null ? p.getImplementationVersion() : null;
		// A package with no implementation version gives "dev".
		return v != null ? v : "dev";
	}

	/** @return the code of the open project, or the default code */
	public String getCode() {
		// Set by the session or read from system.properties under "project.code".
		Object code = properties.get("project.code");
		return code != null ? code.toString() : getDefaultCode();
	}

	/** @return the letter that follows the project code in report names */
	public String getSuffix() {
		Object suffix = properties.get("project.suffix");
		return suffix != null ? suffix.toString() : "";
	}

	// ---- folders -------------------------------------------------------------------------------

	public void setBaseDir(String dir) { this.baseDir = dir; }

	public String getBaseDirectory() { return baseDir; }

	public Path getInstallPath() { return Paths.get(baseDir); }

	public Path getBaseDir() { return Paths.get(baseDir); }

	/** @return the user's folder of the program */
	public Path getUserFolder() { return Paths.get(System.getProperty("user.home"), "." + getCommandName()); }

	public Path getDataPath() { return getUserFolder().resolve("data"); }

	public Path getDataDirectory() { return getDataPath(); }

	public Path getConfigDirectory() { return getUserFolder().resolve("config"); }

	/** The settings folder of a profile (of the default one for none), made when asked. */
	public Path getProfileDir(Options2 profile, boolean create) {
		// A null profile uses the folder "default". Other profile names are used as they are, not
		// passed through toValidName.
		Path dir = getConfigDirectory().resolve("profiles").resolve(profile == null ? "default" : profile.getName());
		if (create) {
			Checks.ensureDirectory(dir);
		}
		return dir;
	}

	public Path getPreferencesFolder() { return getUserFolder().resolve("preferences"); }

	public Path getSubscriptionsDir() { return getUserFolder().resolve("subscriptions"); }

	/**
	 * An empty session id uses the shared folder "session".
	 */
	public Path getWorkPath() { return getUserFolder().resolve("work").resolve(sessionId.isEmpty() ? "session" : sessionId); }

	public Path getWorkingDirectory() { return getWorkPath(); }

	/** @return the folder the folder choice starts in: the subscriptions folder */
	public Path getStartDirectory() { return getSubscriptionsDir(); }

	public Path getLockPath() { return getUserFolder().resolve(getCommandName() + ".lock"); }

	/**
	 * When unset, this is "output" in the user folder.
	 */
	public Path getOutputPath() { return outputPath != null ? outputPath : getUserFolder().resolve("output"); }

	public void setOutputPath(Path path) { this.outputPath = path; }

	/** @return the output folder of the frame: a folder named after it in the output folder */
	public Path locate(Options2 frame) {
		return frame != null ? getOutputPath().resolve(toValidName(frame.getName())) : getOutputPath();
	}

	/** @return the folder of the program's icons */
	public Path resolveIconPath(Options2 frame) {
		return getInstallPath().resolve("icons");
	}

	/**
	 * @return the stitching program: the "stitcher.path" value (set in the session or as a system
	 *         property), else the stand-in stubs/stitcher/stitcher of the base folder
	 */
	public String getStitcherPath() {
		// The session value wins over the system property. When both are absent or null, the path
		// under the base folder's stubs is used.
		Object path = properties.getOrDefault("stitcher.path", System.getProperty("stitcher.path"));
		return path != null ? path.toString() : getInstallPath().resolve("stubs").resolve("stitcher").resolve("stitcher").toString();
	}

	/** @return the name of the open project file, or "" */
	public String getFileName() { return getProjectFileName(); }

	public String getProjectFileName() {
		Object name = properties.get("project.file");
		return name != null ? name.toString() : "";
	}

	public String getProjectDir() {
		Object dir = properties.get("project.dir");
		// With no project folder set, this falls back to the output folder.
		return dir != null ? dir.toString() : getOutputPath().toString();
	}

	/**
	 * Checked on disk at each call.
	 */
	public boolean hasCache() { return getDataPath().resolve("cache").toFile().isDirectory(); }

	// ---- session -------------------------------------------------------------------------------

	public void setSessionId(String id) { this.sessionId = id == null ? "" : id; }

	public String getSessionId() { return sessionId; }

	public void setMainClass(Class<?> mainClass) { this.mainClass = mainClass; }

	public boolean isInteractive() { return interactive; }

	public void setInteractive(boolean interactive) { this.interactive = interactive; }

	public Object getProperty(Object key) { return properties.get(key); }

	public void put(Object key, Object value) { properties.put(key, value); }

	public void setPathValue(Path path, String key) { properties.put(key, path); }

	public Theme getTheme() { return theme; }

	public boolean hasProjector() { return projector != null; }

	public Project3 getProjector() { return projector; }

	public void setProjector(Project3 project) { this.projector = project; }

	public void attachProjector(Project3 project) { setProjector(project); }

	/** @return the output folder of the project: a folder named after it in the output folder */
	public String getOutputDir(Project3 project) {
		return getOutputPath().resolve(toValidName(project != null ? project.getArchiveName() : "project")).toString();
	}

	/** @return the description file of the project in its output folder, the folder made when asked */
	public Path describeProject(Project3 project, boolean create) {
		Path dir = Paths.get(getOutputDir(project));
		if (create)
			dir.toFile().mkdirs();
		return dir.resolve("project.txt");
	}

	/** Creates the user's folders of the program. */
	public void init() {
		// mkdirs makes missing parents too and leaves existing folders as they are.
		for (Path p : new Path[] { getDataPath(), getConfigDirectory(), getPreferencesFolder(), getSubscriptionsDir() })
			p.toFile().mkdirs();
	}

	/** Reads the saved values back from the configuration folder. */
	public void reload() {
		Path file = getConfigDirectory().resolve("system.properties");
		// A missing file leaves the values as they are.
		if (!file.toFile().isFile())
			return;
		Properties p = new Properties();
		try (java.io.Reader in = java.nio.file.Files.newBufferedReader(file)) {
			p.load(in);
			// Adds and overwrites keys but never removes keys the file lacks. A read error is
			// logged, and nothing is merged.
			properties.putAll(p);
		} catch (IOException e) {
			Log.error(e, "cannot read " + file);
		}
	}

	public void refresh() { reload(); }

	/** Takes the values of these settings and writes them to the configuration folder. */
	public void save(SystemInfo settings) {
		// Copies the other settings' values into these ones, then writes. Passing this instance
		// itself just writes.
		if (settings != null && settings != this) properties.putAll(settings.properties);
		save();
	}

	/** Reads the configuration folder again and hands its values to these settings. */
	public void load(SystemInfo settings) {
		// Reads first, so the settings receive the file's values merged over these ones.
		reload();
		if (settings != null && settings != this) settings.properties.putAll(properties);
	}

	/** Writes the string values to the configuration folder. */
	public void save() {
		Path file = getConfigDirectory().resolve("system.properties");
		Properties p = new Properties();
		// Only String keys with String values are written, so Paths put by setPathValue and other
		// objects stay in memory.
		for (Map.Entry<Object, Object> e : properties.entrySet())
			if (e.getKey() instanceof String k && e.getValue() instanceof String v)
				p.setProperty(k, v);
		try {
			// Makes the configuration folder first so that a first save can write. Errors are
			// logged, not thrown.
			java.nio.file.Files.createDirectories(file.getParent());
			try (java.io.Writer out = java.nio.file.Files.newBufferedWriter(file)) {
				p.store(out, getProductName());
			}
		} catch (IOException e) {
			Log.error(e, "cannot write " + file);
		}
	}

	// ---- reports -------------------------------------------------------------------------------

	/** Writes the header of a settings report: product, version, date. */
	public void writeHeader(Reporter2 report, PrintWriter out) {
		out.println("# " + getProductName() + " " + getVersionText());
		// Uses the machine's local time zone, to the second.
		out.println("# " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	public void writeFooter(Reporter2 report, PrintWriter out) {
		out.println("# end");
	}

	/** Saves the values when the program closes; @return true, the program may close */
	public boolean onClose() {
		// Write errors are only logged, so closing is never blocked.
		save();
		return true;
	}
}
