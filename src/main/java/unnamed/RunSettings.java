/*
 * Gathers the settings for one run, mostly as public fields that callers read and write directly.
 * The constructor fills field defaults, and defaults() starts from those and replaces many of
 * them. The partitioner and tree change together through setPartitioner. A private map of
 * lower-cased prefixes to integers answers findPrefixValue, with cursor as the result when nothing
 * matches.
 */
package unnamed;

import app.resource.ColorFormat;
import app.resource.ImageCodec;
import app.resource.PointFormat;
import geom.Point2;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class RunSettings
{
	private static final String baseDirName;

	public Path basePath;
	public int level;
	public String label;
	public List<ArchiveReader> items;
	public String description;
	public Point2 origin;

	public int getCursor() {
		return this.cursor;
	}

	public void setCursor(int value) {
		this.cursor = value;
	}

	private int cursor;
	private final Map<String, Integer> prefixMap;
	public BoundingBox2 sink;
	public double scale;
	public static final float DEFAULT_TOLERANCE = 0.003f;
	public static final float MIN_TOLERANCE = 0.001f;
	public float posTolerance;
	public float angleTolerance;
	public int maxDepth;
	public int minDepth;
	public int splitCount;
	public boolean enabled;
	public int parallelism;
	private static final int DEFAULT_CAPACITY = 2500;
	public int batchSize;
	public Path outputPath;
	public int limit;
	public Predicate<PointState> validityFilter;
	public int capacity;
	public boolean useCache;
	public Sizer tree;
	public RecordSet partitioner;
	public short flags;
	public Mode units;
	public Date timestamp;
	public boolean smoothing;
	public boolean compressed;
	public long maxFileSize;
	public Filter pointFilter;
	public ColorFormat pointSampler;
	public long bufferBytes;
	public Consumer<String> messageListener;

	static {
		int m;
		char[] chars;
		int key, p, b;
		// decode the stored directory name
		chars = ("").toCharArray();
		// Each character is XORed with the fixed key and one of seven values picked by its
		// position modulo 7, so the pattern repeats every seven characters.
		for (key = 103, b = 0, p = chars.length; p > b; b++) {
			m = b % 7;
			chars[b] ^= key ^
				(m == 0 ? 41 :
					m == 1 ? 104 :
						m == 2 ? 61 :
							m == 3 ? 14 :
								m == 4 ? 41 :
									m == 5 ? 21 : 38);
		}
		baseDirName = new String(chars).intern();
	}

	public RunSettings()
	{
		this.basePath = Paths.get(baseDirName);
		this.prefixMap = new HashMap<>();
		this.pointFilter = PointFormat.octreeFilterPointQuality;
		this.pointSampler = ImageCodec.FORMAT;
		this.batchSize = DEFAULT_CAPACITY;
		this.limit = 500;
		this.validityFilter = null;
		this.capacity = 200;
		this.useCache = true;
		this.flags = 0;
		this.units = Mode.UNDEFINED;
		this.timestamp = null;
		this.smoothing = true;
		this.compressed = true;
		// 2147483648 is 2^31 bytes, 2 GiB, one more than Integer.MAX_VALUE, hence the long
		// literal.
		this.maxFileSize = 2147483648L;
		// 5242880 is 5 × 1024 × 1024 bytes, 5 MiB.
		this.bufferBytes = 5242880L;
		// Starts as a listener that ignores every message, so the field is non-null after
		// construction.
		this.messageListener = message -> {};
	}

	/// Construct an instance and populate it with default values.
	public static RunSettings defaults() {
		// Builds on the constructor's values and overrides many of them: basePath becomes null,
		// limit drops from 500 to 200, capacity from 200 to 128, and smoothing and compressed turn
		// off. batchSize and bufferBytes keep their constructor values.
		final RunSettings settings;
		String[] strings;

		settings = new RunSettings();
		settings.items = null;
		settings.basePath = null;
		settings.description = "";
		strings = SettingsBase.getStrings();
		settings.outputPath = null;
		settings.origin = new Point2(0.0, 0.0);
		settings.scale = 0.0;
		settings.posTolerance = DEFAULT_TOLERANCE;
		settings.angleTolerance = MIN_TOLERANCE;
		settings.maxDepth = 4;
		settings.minDepth = 2;
		settings.splitCount = 1;
		settings.enabled = true;
		settings.limit = 200;
		settings.capacity = 128;
		settings.useCache = true;
		// Leaves two processors free, e.g. 8 available processors give 6.
		settings.parallelism = Runtime.getRuntime().availableProcessors() - 2;
		// Accepts any point whose flags are not -1.
		settings.validityFilter = (point) -> point.getFlags() != -1;
		settings.pointSampler = ImageCodec.FORMAT;
		settings.partitioner = AccessMode.create(true, 0, false, 4);
		// Same derivation as setPartitioner, so tree matches the partitioner set just above.
		settings.tree = ConverterBase.convert(settings.partitioner, 0, AccessMode.DEFAULT)[0];
		settings.flags = 0;
		settings.units = Mode.UNDEFINED;
		settings.timestamp = new Date();
		settings.smoothing = false;
		settings.compressed = false;
		settings.maxFileSize = 2147483648L;

		if (strings != null)
			Flags4.setLocked(!Flags4.isReset());
		return settings;
	}

	/// Set the partitioner and derive the tree from it
	public void setPartitioner(RecordSet recordSet) {
		this.partitioner = recordSet;
		// Rebuilds tree from the new record set and keeps the first element of the converted
		// array. Assigning the public partitioner field directly would leave tree matching the old
		// one.
		this.tree = ConverterBase.convert(this.partitioner, 0, AccessMode.DEFAULT)[0];
	}

	/// Map a string prefix, stored in lower case, to a value.  Returns the previous value, or null
	/// if the key is empty.
	public Integer putPrefix(String key, int value) {
		if (!CollectionUtil.isEmpty(key))
			return this.prefixMap.put(key.toLowerCase(), value);
		return null;
	}

	/// Return the value of the first stored prefix that the given string starts with (ignoring case),
	/// or the cursor value if none matches.
	public int findPrefixValue(String subdPrefix) {
		SettingsBase.getStrings();
		if (!CollectionUtil.isEmpty(subdPrefix))
			for (Map.Entry<String, Integer> entry : this.prefixMap.entrySet())
				if (subdPrefix.toLowerCase().startsWith(entry.getKey()))
					return entry.getValue();
		return this.cursor;
	}
}
