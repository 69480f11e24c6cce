/*
 * Holds one set of interface preferences (graphics quality, shadow scale, anti-aliasing, two cache
 * sizes) and keeps two shared copies of it: an active set and a backup. load fills the active set
 * from a snapshot of the current render state, overwrites it with any keys read from the stream,
 * lowers the static caps to fit the heap, and pushes it to RenderSettings and PreviewStore unless
 * locked. The getters clamp stored levels to those static caps, so detectHardware must run before
 * apply for the caps to match this machine. writeTo writes only the fields that differ from the
 * backup.
 */
package unnamed;

import annotations.NotNull;
import app.benchmark.BufferUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

/** Defines UI related application settings and aids in configuration. Also reads/saves settings from disk. */
public class UiPreferences
{
	/**
	 * Stored uncapped; getGraphicsLevel applies maxLevel on every read.
	 */
	private @NotNull QualityLevel graphicsLevel = defaultLevel;
	private ScaleLevel shadowLevel = ScaleLevel.VERY_LOW;
	private ScaleLevel effectsLevel = baseLevel;
	/**
	 * Start true and are only ever cleared, by detectHardware when the heap is below the MEDIUM
	 * threshold.
	 */
	private static boolean mediumMemory = true, lowMemory = true;
	/**
	 * Start from PreviewStore's current sizes, so a fresh instance matches the live cache until
	 * set or parsed.
	 */
	public int cacheSizeMin = PreviewStore.getCacheSize(false);
	public int cacheSizeMax = PreviewStore.getCacheSize(true);
	public boolean antiAliasing = false;

	/**
	 * Shared caps that detectHardware only lowers; nothing here raises them again.
	 */
	public static QualityLevel maxLevel = QualityLevel.HIGH;
	public static ScaleLevel fallbackLevel = ScaleLevel.MEDIUM;
	private static ScaleLevel baseLevel = ScaleLevel.MEDIUM;

	public static final QualityLevel defaultLevel = QualityLevel.MEDIUM;


	/**
	 * When the stored level exceeds maxLevel, the cap is returned instead, e.g. stored HIGH with
	 * maxLevel MEDIUM reads as MEDIUM.
	 */
	public QualityLevel getGraphicsLevel()
	{
		if (graphicsLevel.exceeds(maxLevel))
			return maxLevel;

		return graphicsLevel;
	}
	/**
	 * Clamped to fallbackLevel the same way, so a machine that detectHardware marked as very low
	 * memory always reads VERY_LOW.
	 */
	public ScaleLevel getShadowLevel()
	{
		if (shadowLevel.exceeds(fallbackLevel))
			return fallbackLevel;

		return shadowLevel;
	}
	public ScaleLevel getEffectsLevel()
	{
		if (effectsLevel.exceeds(baseLevel))
			return baseLevel;

		return effectsLevel;
	}
	public static boolean getMediumMemory()
	{ return mediumMemory; }
	public static boolean getLowMemory()
	{ return lowMemory; }


	public static final String defaultTitle;
	private static final String sectionName;
	private static final String fileNameKey;
	private static final String configName;
	private static final String presetKey;
	private static final String versionKey;
	private static final String pathKey;

	/**
	 * Both stay null until load runs; apply(true) reads activeSettings, so it needs load to have
	 * run first.
	 */
	private static UiPreferences backupSettings, activeSettings;
	/**
	 * Atomic so lock and unlock from another thread are seen by apply and load.
	 */
	private static final AtomicBoolean locked = new AtomicBoolean(false);


	public UiPreferences(QualityLevel graphics, ScaleLevel shadow, boolean antiAlias, int minCache, int maxCache)
	{
		set(graphics, shadow, antiAlias, minCache, maxCache);
	}

	/**
	 * Snapshots the live render and cache state rather than using field defaults.
	 */
	public UiPreferences()
	{
		copyFrom(fromHardware());
	}

	public UiPreferences(UiPreferences other)
	{
		copyFrom(other);
	}

	public final void set(QualityLevel graphics, ScaleLevel shadow, boolean antiAlias, int minCache, int maxCache)
	{
		graphicsLevel = graphics;
		shadowLevel = shadow;
		antiAliasing = antiAlias;
		cacheSizeMin = minCache;
		cacheSizeMax = maxCache;
	}

	public final void copyFrom(UiPreferences other)
	{
		set(other.graphicsLevel, other.shadowLevel, other.antiAliasing, other.cacheSizeMin, other.cacheSizeMax);
	}

	/**
	 * Compares the five stored fields, not the clamped getter values, so two instances differing
	 * only above a cap are unequal.
	 */
	@Override
	public boolean equals(Object object)
	{
		if (object instanceof UiPreferences)
		{
			final UiPreferences other = (UiPreferences) object;

			return shadowLevel == other.shadowLevel &&
				graphicsLevel == other.graphicsLevel &&
				antiAliasing == other.antiAliasing &&
				cacheSizeMin == other.cacheSizeMin &&
				cacheSizeMax == other.cacheSizeMax;
		}
		else
			return false;
	}

	@Override
	public int hashCode()
	{ return super.hashCode(); }


	/**
	 * Re-applies the current active set without touching the backup, then returns a new snapshot;
	 * activeSettings itself is not replaced.
	 */
	public static UiPreferences resetActive()
	{
		if (activeSettings != null)
			activeSettings.apply(false);

		return fromHardware();
	}

	public static UiPreferences resetBackup()
	{
		if (backupSettings != null)
			backupSettings.apply(false);

		return fromHardware();
	}


	/**
	 * Passes null, which loadFromPath treats as nothing to load.
	 */
	public static void loadDefaults()
	{
		loadFromPath(null);
	}

	/** Loads settings from the configuration file in the given directory, if it exists. */
	public static void loadFromPath(Path configDirectory)
	{
		if (configDirectory == null)
		{
			return;
		}

		// The file name comes from the shared string table.
		final Path configFile = configDirectory.resolve(staticStr(35));

		// A missing file is skipped silently; read errors are logged and not rethrown.
		if (configFile.toFile().exists())
		{
			try (InputStream stream = Files.newInputStream(configFile))
			{
				UiPreferences.load(stream, true);
			}
			catch (FileNotFoundException ex)
			{
				Log.warn(staticStr(28) + configDirectory.toString() + staticStr(14));
			}
			catch (IOException ex)
			{
				Log.error(Log.describe(ex));
			}
		}
	}

	public static void load(InputStream fileStream, boolean initBackup)
	{
		// The backup is replaced only on request, so later writeTo calls compare against the state
		// from before this load.
		if (initBackup)
			backupSettings = fromHardware();

		// A fresh snapshot means keys absent from the stream keep their current live values.
		activeSettings = fromHardware();

		readStream(fileStream);
		// Runs after parsing and before apply, so the getters used inside apply see caps lowered
		// for this heap.
		detectHardware();

		// Checked here as well as inside apply, so a locked load skips the warning apply would
		// log.
		if (!getLocked())
			activeSettings.apply(false);
	}

	/** Reads from file to {@link #activeSettings}. */
	protected static boolean readStream(InputStream fileStream)
	{
		// A null stream leaves activeSettings as the plain snapshot and reports failure.
		if (fileStream == null)
		{
			return false;
		}

		// Closing the Scanner also closes the given stream.
		try (Scanner file = new Scanner(fileStream))
		{
			while (file.hasNextLine())
				activeSettings.parseLine(file.nextLine());
			return true;
		}
		catch (NumberFormatException ex)
		{
			// A bad number in parseLine stops reading; lines parsed before it stay applied.
			Log.error(Log.describe(ex));
		}

		return false;
	}


//region Hardware detection
	/** Limits graphics settings based on available memory. */
	protected static void detectHardware()
	{
		// For example, a 2 GiB heap gives 2.0 here and 2147483648 in memoryBytes below.
		final float hAR = getMaxMemoryGb();
		final float memoryHigh = MemoryThreshold.HIGH.getValue();

		final String formattedHeapSize = new DecimalFormat(staticStr(23)).format(hAR);
		final long memoryBytes = (long) (hAR * 1024 * 1024 * 1024);

		Log.logger.info(staticStr(31) + formattedHeapSize + staticStr(3) + memoryBytes + staticStr(20));

		// The checks are separate ifs, so a small heap passes through every lower branch and the
		// last matching assignment wins.
		if (hAR < memoryHigh)
		{
			Log.logger.info(staticStr(0) + String.format(staticStr(25), MemoryThreshold.HIGH.getValue()) + staticStr(34));
			UiPreferences.maxLevel = QualityLevel.HIGH;
			Log.logger.info(staticStr(6));
			baseLevel = ScaleLevel.VERY_LOW;
		}
		if (hAR < MemoryThreshold.MEDIUM.getValue())
		{
			Log.logger.info(staticStr(12));
			UiPreferences.maxLevel = QualityLevel.MEDIUM;

			Log.logger.info(staticStr(21));
			mediumMemory = false;
			Log.logger.info(staticStr(11));
			lowMemory = false;
		}
		if (hAR < MemoryThreshold.LOW.getValue())
		{
			Log.logger.info(staticStr(33));
			UiPreferences.fallbackLevel = ScaleLevel.LOW;
		}
		// Overrides the LOW set just above whenever both thresholds are missed.
		if (hAR < MemoryThreshold.VERYLOW.getValue())
		{
			Log.logger.info(staticStr(19));
			UiPreferences.fallbackLevel = ScaleLevel.VERY_LOW;
		}

		// True only when none of the HIGH branch ran.
		RenderSettings.highMemory = hAR >= memoryHigh;
	}

	/** @return The maximum amount of memory in gibibytes. */
	public static float getMaxMemoryGb()
	{ return Runtime.getRuntime().maxMemory() / 1_073_741_824F; }

	public static int getProcessorCount()
	{ return Runtime.getRuntime().availableProcessors(); }

	public static float getPerformanceScore()
	{ return BufferUtil.getMemoryStats().getPerformance(); }

	public static long getFreeMemory() { return BufferUtil.getMemoryStats().getFreeBytes(); }
	public static long getTotalMemory() { return BufferUtil.getMemoryStats().getTotalBytes();}

//endregion

	/** @return Settings built from the current render state. */
	public static UiPreferences fromHardware()
	{
		final QualityLevel graphics = RenderSettings.getQuality();

		// VERY_LOW unless the two shadow flags and the low-effects flag are all set; then
		// mediumEffects picks MEDIUM over LOW.
		ScaleLevel shadow = ScaleLevel.VERY_LOW;
		if (RenderSettings.mediumShadows && RenderSettings.lowEffects && RenderSettings.lowShadows)
		{
			if (RenderSettings.mediumEffects)
				shadow = ScaleLevel.MEDIUM;
			else
				shadow = ScaleLevel.LOW;
		}

		final int cacheSizeMin = PreviewStore.getCacheSize(false);
		final int cacheSizeMax = PreviewStore.getCacheSize(true);

		return new UiPreferences(graphics, shadow, CaptureSource.antiAliasing, cacheSizeMin, cacheSizeMax);
	}

	public void apply(boolean updateBackup)
	{
		if (getLocked())
		{
			Log.logger.warn(staticStr(29));
		}
		else
		{
			// The clamped level drives the flags: MEDIUM sets both pairs true, LOW only the low
			// pair, VERY_LOW neither.
			final ScaleLevel preferredShadows = getShadowLevel();
			RenderSettings.lowEffects = preferredShadows.isAtLeast(ScaleLevel.LOW);
			RenderSettings.lowShadows = RenderSettings.lowEffects;

			RenderSettings.mediumEffects = preferredShadows.isAtLeast(ScaleLevel.MEDIUM);
			RenderSettings.mediumShadows = RenderSettings.mediumEffects;

			RenderSettings.setQuality(getGraphicsLevel());
			PreviewStore.setCacheSize(false, cacheSizeMin);
			PreviewStore.setCacheSize(true, cacheSizeMax);
		}

		// Runs even when locked, replacing the active set with the live state.
		if (updateBackup)
			activeSettings.copyFrom(fromHardware());
	}

	/**
	 * Lines that do not split into exactly two parts, and unknown keys, are ignored.
	 */
	void parseLine(String line)
	{
		final String[] param = line.split(staticStr(32));

		if (param.length != 2)
			return;

		final String value = param[1];
		// Only the key is trimmed and upper-cased; the value is used as split, so surrounding
		// spaces reach the parsers.
		final String key = param[0].trim().toUpperCase();
		if (key.equals(staticStr(30)))
		{
			// An unrecognised value falls back to the given default rather than failing.
			shadowLevel = CollectionUtil.parseEnum(ScaleLevel.class, value, ScaleLevel.VERY_LOW);
		}
		else if (key.equals(staticStr(7)))
		{
			graphicsLevel = CollectionUtil.parseEnum(QualityLevel.class, value, defaultLevel);
		}
		else if (key.equals(staticStr(4)))
		{
			antiAliasing = Boolean.parseBoolean(value);
		}
		else if (key.equals(staticStr(9)))
		{
			// Integer.parseInt throws NumberFormatException on non-digits or spaces, which
			// readStream catches.
			cacheSizeMin = Integer.parseInt(value);
		}
		else if (key.equals(staticStr(1)))
		{
			cacheSizeMax = Integer.parseInt(value);
		}
	}

	public void writeTo(@NotNull PrintWriter writer)
	{
		// Uses the default locale pattern of SimpleDateFormat.
		final String date = new SimpleDateFormat().format(new Date());
		writer.println(staticStr(8) + date);

		// With no backup every field is written; otherwise only fields that differ from it.
		boolean update = backupSettings == null;

		if (update || backupSettings.graphicsLevel != graphicsLevel)
		{
			final String value = graphicsLevel.name();
			writer.println(staticStr(22) + value);
		}
		if (update || backupSettings.shadowLevel != shadowLevel)
		{
			final String value = String.valueOf(shadowLevel);
			writer.println(staticStr(2) + value);
		}
		if (update || backupSettings.antiAliasing != antiAliasing)
		{
			final boolean value = antiAliasing;
			writer.println(staticStr(16) + value);
		}

		writer.println("");

		if (update || backupSettings.cacheSizeMin != cacheSizeMin)
		{
			final int value = cacheSizeMin;
			writer.println(staticStr(18) + value);
		}
		if (update || backupSettings.cacheSizeMax != cacheSizeMax)
		{
			final int value = cacheSizeMax;
			writer.println(staticStr(26) + value);
		}
	}

	public static boolean getLocked()
	{ return locked.get(); }

	/** @return The program's default settings, capped by this machine's memory. */
	public static UiPreferences fromDefaults()
	{
		detectHardware();
		// Compares by ordinal, so the default MEDIUM is kept unless maxLevel has a lower ordinal.
		final QualityLevel graphics = defaultLevel.ordinal() <= maxLevel.ordinal() ? defaultLevel : maxLevel;
		return new UiPreferences(graphics, fallbackLevel, false,
				PreviewStore.getCacheSize(false), PreviewStore.getCacheSize(true));
	}

	public static void unlock()
	{ locked.set(false); }

	/**
	 * While locked, apply leaves render and cache state unchanged.
	 */
	public static void lock()
	{ locked.set(true); }



	private static String staticStr(int i)
	{
		return stringTable[i];
	}
	private static final String[] stringTable;
	static {
		// Thirty-six slots, filled in order by the decode loop; staticStr indexes them directly.
		final String[] buf = new String[36];
		int bi = 0;
		String string = "";
		int stringLength = string.length();
		// Length of the first part; each later part's length is the character just after the
		// previous part.
		int partLength = 21;
		int start = -1;
		boolean secondBlock = false;
		// each block holds length-prefixed parts, xor-masked per character
		while (!string.isEmpty()) // the table is empty: the strings stay unset
		{
			start++;
			final char[] chars = string.substring(start, start + partLength).toCharArray();
			int ci = 0;
			do
			{
				final int mask;
				switch (ci % 7)
				{
					case 0:
						mask = 42;
						break;
					case 1:
						mask = 114;
						break;
					case 2:
						mask = 40;
						break;
					case 3:
						mask = 5;
						break;
					case 4:
						mask = 126;
						break;
					case 5:
						mask = 17;
						break;
					default:
						mask = 79;
						break;
				}
				// Each character is XORed with 46 combined with a mask that cycles through seven
				// values by position.
				chars[ci] = (char) (chars[ci] ^ (46 ^ mask));
				ci++;
			}
			while (ci < chars.length);
			buf[bi++] = new String(chars).intern();

			start += partLength;
			if (start < stringLength)
			{
				partLength = string.charAt(start);
				continue;
			}
			// After the first block the loop switches once to a second block with a first-part
			// length of 46, then stops.
			if (secondBlock)
				break;

			string = "";
			stringLength = string.length();
			partLength = 46;
			start = -1;
			secondBlock = true;
		}
		stringTable = buf;

		// Runs after stringTable is assigned, since staticStr reads it.
		configName = staticStr(5);
		presetKey = staticStr(24);
		sectionName = staticStr(10);
		defaultTitle = staticStr(15);
		fileNameKey = staticStr(13);
		versionKey = staticStr(27);
		pathKey = staticStr(17);
	}
}
