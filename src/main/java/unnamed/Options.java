/*
 * Holds the program's settings as public mutable fields with fixed defaults, one shared instance
 * reached through getInstance, and a map from a class to the one object of that kind currently in
 * use. getPreferences looks in that map for a Project and otherwise builds, once, a Campaign
 * rooted at the working directory. current() reports a few of the shared instance's fields as
 * name=value texts.
 */
package unnamed;

public class Options {
	public boolean flipX = false;
	public boolean flipY = false;
	public boolean invertColors = false;
	public boolean grayscale = false;
	public boolean trimBorders = false;
	public boolean smoothEdges = true;
	public boolean fillHoles = true;
	public double rotation = 0.0;
	/**
	 * Each new Options takes the separator decoded in the static block below; that block runs
	 * before the shared instance is built, because static initializers run in text order.
	 */
	public String separator = defaultSeparator;
	public boolean keepMetadata = true;
	public boolean keepTimestamps = true;
	public boolean writeHeader = true;
	public boolean writeFooter = true;
	public boolean verifyChecksums = true;
	public boolean compressOutput = false;
	public boolean skipEmpty = false;
	public boolean overwrite = false;
	public boolean dryRun = false;
	public int tileWidth = 1024;
	public int tileHeight = 255;
	public int bufferSize = 4096;
	public boolean sortEntries = true;
	public boolean recursive = false;
	public int maxDepth = 4096;
	public boolean followLinks = false;
	public boolean showHidden = false;
	public int retryCount = 0;
	public int timeoutSeconds = -1;
	private static int maxEntries = 10000;
	private static final String defaultSeparator;
	static {
		// decodes the stored constant
		char[] data = "".toCharArray();
		int count = data.length;
		int i = 0;
		while (count > i) {
			int key;
			// The key cycles with the character position modulo seven and is combined with a fixed
			// value before the XOR, so each character is decoded on its own.
			switch (i % 7) {
				case 0:
					key = 74;
					break;
				case 1:
					key = 124;
					break;
				case 2:
					key = 8;
					break;
				case 3:
					key = 58;
					break;
				case 4:
					key = 122;
					break;
				case 5:
					key = 96;
					break;
				default:
					key = 44;
					break;
			}
			data[i] = (char)(data[i] ^ (112 ^ key));
			i++;
		}
		defaultSeparator = new String(data).intern();
	}
	public static int getMaxEntries() {
		return maxEntries;
	}
	/**
	 * Static and unchecked: the new limit applies to all code at once, whatever its sign.
	 */
	public static void setMaxEntries(int n) {
		maxEntries = n;
	}

	private static final Options instance = new Options();
	/**
	 * One value per class; ConcurrentHashMap takes no null values, which is why set removes the
	 * key instead of storing null.
	 */
	private final java.util.Map<Class<?>, Object> current = new java.util.concurrent.ConcurrentHashMap<>();

	/** The options of the running program. */
	public static Options getInstance() {
		return instance;
	}

	/** The preferences the program's parts read: those of the open project, else the program's defaults. */
	public Options2 getPreferences() {
		Project project = get(Project.class);
		// An open project takes precedence over the defaults.
		if (project != null) {
			return project;
		}
		// The lock makes the defaults Campaign get built only once even when several threads ask
		// first at the same time; later calls return that same object.
		synchronized (this) {
			if (defaults == null) {
				defaults = new Campaign("options", java.nio.file.Paths.get("").toAbsolutePath(), false);
			}
			return defaults;
		}
	}

	private Campaign defaults;

	/** The object of a kind that the options currently point at (such as the open project); none when unset. */
	public <T> T get(Class<T> type) {
		// Returns null when nothing is stored for the class, since cast passes null through.
		return type.cast(current.get(type));
	}

	public <T> void set(Class<T> type, T value) {
		if (value == null) {
			current.remove(type);
		} else {
			current.put(type, value);
		}
	}

	/** The current options as "name=value" texts, for writing beside exported data. */
	public static String[] current() {
		// Reads the shared instance only, so changes made to other Options objects do not show
		// here.
		Options o = instance;
		return new String[] { "separator=" + o.separator, "overwrite=" + o.overwrite, "compress=" + o.compressOutput,
				"recursive=" + o.recursive, "maxDepth=" + o.maxDepth };
	}
}
