/*
 * Holds process-wide render, display, colour and camera settings as static fields, with defaults
 * set once by the static initializer. An instance wraps a Settings3 key/value map: the constructor
 * fills it from the statics, and load merges settings files or a stream into it and parses the
 * values back into the statics and into other classes. write and saveToFile print a few preference
 * values. Small converters map integer slider indices to floats, and adjustBrightness and
 * adjustExposure step those indices. The three snapshot arrays keep the colour and tone values
 * that restoreDefaults returns to.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.Objects;

import javax.swing.JOptionPane;

public class RenderSettings {

	/**
	 * Many of these switches are copied from AppContext3 in the static initializer, and load
	 * writes the same value to both sides through chained assignments, so the two copies match
	 * after a load.
	 */
	public static boolean useSecondary, vsync, autoExposure, hdr, showFps, annotations, ambientOcclusion,
			reflections, motionBlur, bloom, matConverter, lightShafts, sharpen, shadowsEnabled, shadowSoftness,
			depthOfField, chromaticAberration, filmGrain, cloudShadows, particleEffects, lensFlare, volumetrics,
			qualityScore, softShadows, tiledRendering, stereoscopic, vignette, taa, showNames;

	/**
	 * Set to HIGH in the static initializer, and setQuality rejects null, so getQuality does not
	 * return null once the class is initialized.
	 */
	@NotNull
	private static QualityLevel currentQuality;

	public static boolean autoSave, fxaa, useShadowMap, clampNearby, invertMouse, smoothCamera, showHints,
			clampHeight, clampWidth, useCompatMode, useLegacyInput, stickyKeys;

	/**
	 * The active pair is chosen by useSecondary through activeWidth and activeHeight; the defaults
	 * are 50 by 12 for the primary pair and 100 by 20 for the secondary pair.
	 */
	public static int primaryWidth, primaryHeight,
			secondaryWidth, secondaryHeight;

	public static boolean debugOverlay, scriptingAllowed, showSplash, reducedMotion, fpsLimitEnabled;

	/** Whether the view tool bar offers its full-screen and its options toggles. */
	public static boolean FULL_SCREEN_ENABLED = true, OPTIONS_TOGGLE_ENABLED = true;

	public static float gammaValue;

	/**
	 * Stored in the map as the three numbers red, green and blue joined by single spaces; load
	 * rebuilds it only from exactly three space-separated parts.
	 */
	public static Color highlightColor;

	/** Render switches set from the user's preferences (UiPreferences.apply) and the memory found at start. */
	public static boolean highMemory, lowEffects, lowShadows, mediumEffects, mediumShadows;

	public static boolean muteAudio;

	/** Whether a 3D view also shows where the other (top) view looks from (SceneView). */
	public static boolean showOtherView;

	/** Whether a 3D scene sorts the documents of a change by campaign to update each campaign's view (Scene3DView). */
	public static boolean groupDocuments = true;

	/** Locator-view (PovPanel) switches: rendering on, auto-rotation, the outer display, and which locators
	 * (standard / mirrored) the view can render. */
	public static boolean RENDER_ENABLED = true, AUTO_ROTATE, OUTER_DISPLAY, STANDARD_COMPATIBLE = true,
			MIRRORED_COMPATIBLE = true;

	/**
	 * Default 0, 255, 0 and 255, the same red, green and blue as the GREEN highlight default,
	 * fully opaque.
	 */
	public static int redValue, greenValue, blueValue;
	public static int alphaValue;

	/**
	 * Brightness and contrast are kept as ranges from -1 to 1 (see indexToRange); saturation and
	 * sharpness are kept as factors near 1 (see indexToFactor).
	 */
	public static float brightnessRaw, contrastRaw,
			saturationRaw, sharpnessRaw;

	public static final float MIN_SCALE_FACTOR = 2;

	/**
	 * Kept on the scale of indexToScale: 0 to 5, with 1 as the neutral point at index 0.
	 */
	public static float exposureRaw;

	/**
	 * indexToScale and scaleToIndex use the literal 5 as their top, the same value as this
	 * constant.
	 */
	public static final float MAX_SCALE_FACTOR = 5;

	/**
	 * Starts as LOOKAT; load replaces it only under the conditions checked where the mode key is
	 * read.
	 */
	public static CameraMode cameraMode;

	/** Handed to the calls that show a target (zoomTo, render, openDiagram) when they bring no settings of their own:
	 * the view keeps the settings it has. */
	public static final RenderSettings DEFAULT = null;

	/**
	 * Snapshot of red, green, blue and alpha in that order. It is taken from the initial values
	 * and refreshed near the end of each load that gets that far.
	 */
	private static final int[] rgbaValues;

	/**
	 * Snapshot of brightness, saturation and exposure in that order; contrast is held in
	 * sharpnessValues instead.
	 */
	private static final float[] tonalValues;

	/**
	 * Snapshot of contrast and sharpness in that order.
	 */
	private static final float[] sharpnessValues;
	/**
	 * MODE_THREE is the index step adjustExposure applies per call.
	 */
	private static final int MODE_ONE = 1, MODE_THREE = 3;

	public static final boolean finalFlag = false;
	public static boolean optionalFlag;

	/**
	 * Default 500; load keeps the current value when its key is missing.
	 */
	public static int frameDelay;
	/**
	 * Defaults 1.6 and 25; load keeps the current values when their keys are missing.
	 */
	public static float cameraFov, cameraDistance;

	public static boolean debugFlag;

	/**
	 * Returns secondaryWidth while useSecondary is set, otherwise primaryWidth.
	 */
	public static int activeWidth() {
		if (useSecondary) {
			return secondaryWidth;
		}
		return primaryWidth;
	}

	/**
	 * Same choice as activeWidth, for the heights.
	 */
	public static int activeHeight() {
		if (useSecondary) {
			return secondaryHeight;
		}
		return primaryHeight;
	}

	/**
	 * Divides the index by 100: index 50 gives 0.5 and -100 gives -1, so the slider span -100..100
	 * maps to -1..1.
	 */
	public static float indexToRange(final int index) {
		return index * 2f / 200f;
	}

	/**
	 * Inverse of indexToRange with rounding: 0.333 gives round(33.3) = 33.
	 */
	public static int rangeToIndex(final float range) {
		return Math.round(range * 200 / 2);
	}

	/**
	 * Computes index / 100 + 1, so 50 gives 1.5 and 0 gives 1. At -100 the result would be 0, so
	 * 0.001 is returned instead and a factor is never exactly zero.
	 */
	public static float indexToFactor(final int index) {
		final float factor = 1 * (index / 100f) + 1;
		if (factor == 0) {
			return 0.001f;
		}
		return factor;
	}

	/**
	 * Inverse of indexToFactor: 1.5 gives 50, and 0.001 gives round(-99.9) = -100, so the -100
	 * case round-trips despite the substitute value.
	 */
	public static int factorToIndex(final float factor) {
		return Math.round(100 * (factor - 1) / 1);
	}

	/**
	 * Two linear halves meet at 1 for index 0. Negative indices cover 0..1 (-50 gives 0.5),
	 * positive indices cover 1..5 (25 gives 1 + 4 × 0.25 = 2). Indices at or beyond ±100 are
	 * clamped to 5 and 0.
	 */
	public static float indexToScale(int index) {
		if (index >= 100) {
			return 5;
		}
		if (index <= -100) {
			return 0;
		}
		if (index == 0) {
			return 1;
		}
		if (index < 0) {
			return 1f + (index / 100f);
		}

		return 1f + 4 * (index / 100f);
	}

	/**
	 * Inverse of indexToScale: 0.5 gives round(100 × -0.5) = -50, and 2 gives round(100 × 1 / 4) =
	 * 25. Scale 1 takes the last branch and gives 0.
	 */
	public static int scaleToIndex(float scale) {
		if (scale >= 5) {
			return 100;
		}
		if (scale <= 0) {
			return -100;
		}
		if (scale < 1) {
			return Math.round(100f * (scale - 1f));
		}

		return Math.round(100 * (scale - 1) / 4);
	}

	/**
	 * True when QualityLevel.is reports the current quality as NONE.
	 */
	public static boolean isLowQuality() {
		return getQuality().is(QualityLevel.NONE);
	}

	/**
	 * true selects HIGH, false selects NONE.
	 */
	@Deprecated
	public static void setNoneOrHigh(final boolean isHigh) {
		setQuality(isHigh ? QualityLevel.HIGH : QualityLevel.NONE);
	}

	/**
	 * true selects MEDIUM, false selects HIGH.
	 */
	@Deprecated
	public static void setMediumOrHigh(final boolean b) {
		setQuality(b ? QualityLevel.MEDIUM : QualityLevel.HIGH);
	}

	@NotNull
	public static QualityLevel getQuality() {
		return currentQuality;
	}

	/**
	 * Objects.requireNonNull throws NullPointerException for a null level before the field
	 * changes; otherwise the method returns true.
	 */
	public static boolean setQuality(@NotNull final QualityLevel q) {
		currentQuality = Objects.requireNonNull(q, strings[97]);
		return true;
	}

	/**
	 * @return the farthest distance at which points are shown while no context is open: no limit, as a new context
	 *         starts with (AppContext3.getMaxDistance)
	 */
	public static double getDefault() {
		return Double.MAX_VALUE;
	}

	/**
	 * True only when the current quality's primary kind is ORIG.
	 */
	public static boolean isOriginalMode() {
		if (getQuality().getPrimaryKind() == SettingsKind.ORIG) {
			return true;
		}
		return false;
	}

	/** Whether the previews use the made (cached) sizes of images: unless the original is shown (isOriginalMode). */
	public static boolean isCaching() {
		return !isOriginalMode();
	}

	/**
	 * True only when the current quality's secondary kind is Z.
	 */
	public static boolean isZMode() {
		if (getQuality().getSecondaryKind() == SettingsKind.Z) {
			return true;
		}
		return false;
	}

	/**
	 * Map shared by fillSettings, readFile and load; all of its keys come from the strings table.
	 */
	private Settings3 settings = new Settings3();
	/**
	 * readFile resets this flag on every call, so it only reflects the last file tried.
	 */
	private boolean fileFound = false;
	private boolean hasLoaded = false;

	/**
	 * Assigned from table entry 189 in the static initializer. The same entry names the workspace
	 * and config-directory files that load reads and saveToFile writes.
	 */
	public static final String SETTINGS_FILE_NAME;

	/**
	 * Every key, file name and message in this class is looked up by its index in this table.
	 */
	private static final String[] strings;
	static {
		// The table has 209 slots. The second unpack starts at the index the first one returned,
		// so the two runs fill it one after the other.
		final String[] table = new String[209];
		final int count = unpack("", '\u0019', 27, table, 0);
		unpack("", '\u0015', 72, table, count);
		strings = table;
		// Must run after strings is assigned, since it reads the table.
		SETTINGS_FILE_NAME = strings[189];

		useSecondary = false;
		vsync = false;
		autoExposure = false;
		hdr = false;
		showFps = true;
		// These switches start with whatever AppContext3's static fields hold when this
		// initializer runs.
		annotations = AppContext3.annotations;
		ambientOcclusion = AppContext3.ambientOcclusion;
		reflections = AppContext3.reflections;
		motionBlur = AppContext3.motionBlur;
		bloom = AppContext3.bloom;
		matConverter = AppContext3.matConverter;
		lightShafts = AppContext3.lightShafts;
		sharpen = AppContext3.sharpen;
		shadowsEnabled = AppContext3.shadowsEnabled;
		shadowSoftness = AppContext3.shadowSoftness;
		depthOfField = AppContext3.depthOfField;
		chromaticAberration = AppContext3.chromaticAberration;
		filmGrain = AppContext3.filmGrain;
		cloudShadows = AppContext3.cloudShadows;
		particleEffects = AppContext3.particleEffects;
		lensFlare = AppContext3.lensFlare;
		volumetrics = AppContext3.volumetrics;
		qualityScore = AppContext3.qualityScore;
		softShadows = AppContext3.softShadows;
		tiledRendering = AppContext3.tiledRendering;
		stereoscopic = AppContext3.stereoscopic;
		vignette = true;
		taa = true;
		showNames = true;
		currentQuality = QualityLevel.HIGH;
		autoSave = true;
		fxaa = true;
		// useShadowMap starts equal to SizeRange.enabled, and load sets both together.
		useShadowMap = SizeRange.enabled;
		clampNearby = true;
		invertMouse = false;
		smoothCamera = true;
		showHints = true;
		clampHeight = true;
		clampWidth = true;
		useCompatMode = false;
		useLegacyInput = false;
		stickyKeys = true;
		primaryWidth = 50;
		primaryHeight = 12;
		secondaryWidth = 100;
		secondaryHeight = 20;
		debugOverlay = false;
		scriptingAllowed = false;
		showSplash = true;
		reducedMotion = true;
		fpsLimitEnabled = false;
		gammaValue = 0;
		highlightColor = Color.GREEN;
		muteAudio = false;
		redValue = 0;
		greenValue = 255;
		blueValue = 0;
		alphaValue = 255;
		brightnessRaw = 0;
		contrastRaw = 0;
		saturationRaw = 1;
		sharpnessRaw = 1;
		exposureRaw = 1;
		cameraMode = CameraMode.LOOKAT;
		// The snapshots copy the values assigned just above, so these lines must stay after those
		// assignments; restoreDefaults returns to them until a load refreshes them.
		rgbaValues = new int[] { redValue, greenValue, blueValue, alphaValue };
		tonalValues = new float[] { brightnessRaw, saturationRaw, exposureRaw };
		sharpnessValues = new float[] { contrastRaw, sharpnessRaw };
		optionalFlag = false;
		frameDelay = 500;
		cameraFov = 1.6f;
		cameraDistance = 25;
		debugFlag = false;
	}

	/**
	 * Splits a packed string into length-prefixed segments and decodes each one into the table.
	 *
	 * @return the next free index in the table
	 */
	private static int unpack(final String packed, final char firstLength, final int key, final String[] target,
			int index) {
		// Format: the first segment's length is passed in, and each later segment is preceded by
		// one char that gives its length. position starts at -1 so that each position++ steps over
		// that length char (none for the first segment). Example with lengths 2 then 3: the first
		// substring is 0..2, the char at 2 gives 3, and the next substring is 3..6. The loop ends
		// once position reaches the end.
		final int length = packed.length();
		char segmentLength = firstLength;
		int position = -1;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			target[index++] = decode(packed.substring(position, position + segmentLength), key);
			position += segmentLength;
			if (position >= length) {
				return index;
			}
			segmentLength = packed.charAt(position);
		}
		return index;
	}

	/**
	 * XORs each char with key ^ mask, where mask cycles through seven fixed values by position
	 * modulo 7. Applying it twice with the same key gives back the input. The do-while touches
	 * chars[0] before its check, so an empty segment throws. Results are interned.
	 */
	private static String decode(final String segment, final int key) {
		final char[] chars = segment.toCharArray();
		int i = 0;
		do {
			final int mask;
			switch (i % 7) {
			case 0:
				mask = 74;
				break;
			case 1:
				mask = 97;
				break;
			case 2:
				mask = 115;
				break;
			case 3:
				mask = 26;
				break;
			case 4:
				mask = 27;
				break;
			case 5:
				mask = 43;
				break;
			default:
				mask = 14;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Construct with given settings.
	 *
	 * @param settings the application context
	 */
	public RenderSettings(final AppContext3 settings) {
		fillSettings(settings);
	}

	/** Fills the settings map with the current values.
	 * @param settings the application context
	 */
	public void fillSettings(final AppContext3 settings) {
		// Most values go in as strings through String.valueOf, while the debug, scripting, path,
		// preference-double, Model, ProjectSettings, Node6 and Node7 values go in as their own
		// objects.
		this.settings.put(RenderSettings.strings[162], "");
		this.settings.put(RenderSettings.strings[5], String.valueOf(vsync));
		this.settings.put(RenderSettings.strings[100], String.valueOf(vignette));

		// The flag is read before the puts; the Flags4 toggle it controls happens last.
		final boolean b = (Config.getFlag() != null);

		this.settings.put(RenderSettings.strings[108], String.valueOf(autoSave));
		this.settings.put(RenderSettings.strings[207], String.valueOf(showNames));

		this.settings.put(RenderSettings.strings[141], String.valueOf(annotations));

		this.settings.put(RenderSettings.strings[101], String.valueOf(ambientOcclusion));
		this.settings.put(RenderSettings.strings[118], String.valueOf(reflections));
		this.settings.put(RenderSettings.strings[84], String.valueOf(motionBlur));
		this.settings.put(RenderSettings.strings[192], String.valueOf(bloom));
		this.settings.put(RenderSettings.strings[90], String.valueOf(matConverter));
		this.settings.put(RenderSettings.strings[120], String.valueOf(lightShafts));
		this.settings.put(RenderSettings.strings[184], String.valueOf(sharpen));
		this.settings.put(RenderSettings.strings[43], String.valueOf(fxaa));
		this.settings.put(RenderSettings.strings[34], String.valueOf(shadowsEnabled));
		this.settings.put(RenderSettings.strings[11], String.valueOf(shadowSoftness));
		this.settings.put(RenderSettings.strings[45], String.valueOf(depthOfField));
		this.settings.put(RenderSettings.strings[197], String.valueOf(chromaticAberration));
		this.settings.put(RenderSettings.strings[151], String.valueOf(filmGrain));
		this.settings.put(RenderSettings.strings[163], String.valueOf(cloudShadows));
		this.settings.put(RenderSettings.strings[96], String.valueOf(particleEffects));
		this.settings.put(RenderSettings.strings[177], String.valueOf(lensFlare));
		this.settings.put(RenderSettings.strings[2], String.valueOf(volumetrics));
		this.settings.put(RenderSettings.strings[79], String.valueOf(tiledRendering));
		this.settings.put(RenderSettings.strings[153], String.valueOf(stereoscopic));
		this.settings.put(RenderSettings.strings[112], String.valueOf(qualityScore));
		this.settings.put(RenderSettings.strings[134], String.valueOf(softShadows));

		this.settings.put(RenderSettings.strings[155], String.valueOf(useShadowMap));
		this.settings.put(RenderSettings.strings[156], String.valueOf(invertMouse));
		this.settings.put(RenderSettings.strings[39], String.valueOf(useCompatMode));
		this.settings.put(RenderSettings.strings[148], String.valueOf(useLegacyInput));
		this.settings.put(RenderSettings.strings[35], String.valueOf(stickyKeys));
		this.settings.put(RenderSettings.strings[82], String.valueOf(taa));
		// Quality is stored by enum name; load parses a name back through parseEnum, falling back
		// to MEDIUM.
		this.settings.put(RenderSettings.strings[80], String.valueOf(getQuality().name()));

		this.settings.put(RenderSettings.strings[49], String.valueOf(smoothCamera));
		this.settings.put(RenderSettings.strings[131], String.valueOf(showHints));
		this.settings.put(RenderSettings.strings[200], String.valueOf(clampHeight));
		this.settings.put(RenderSettings.strings[61], String.valueOf(clampWidth));
		this.settings.put(RenderSettings.strings[104], String.valueOf(SizeRange.value));

		this.settings.put(RenderSettings.strings[169], String.valueOf(PreviewStore.getSize(false)));
		this.settings.put(RenderSettings.strings[69], String.valueOf(PreviewStore.getSize(true)));

		this.settings.put(RenderSettings.strings[181], String.valueOf(primaryWidth));
		this.settings.put(RenderSettings.strings[159], String.valueOf(primaryHeight));
		this.settings.put(RenderSettings.strings[83], String.valueOf(secondaryWidth));
		this.settings.put(RenderSettings.strings[106], String.valueOf(secondaryHeight));
		this.settings.put(RenderSettings.strings[44], String.valueOf(redValue));
		this.settings.put(RenderSettings.strings[175], String.valueOf(greenValue));
		// Contrast and sharpness are stored as slider indices, not floats. For example,
		// contrastRaw 0.5 is stored as 50, and sharpnessRaw 1.2 as 20.
		this.settings.put(RenderSettings.strings[167], String.valueOf(rangeToIndex(contrastRaw)));
		this.settings.put(RenderSettings.strings[85], String.valueOf(factorToIndex(sharpnessRaw)));
		this.settings.put(RenderSettings.strings[66], String.valueOf(blueValue));
		this.settings.put(RenderSettings.strings[143], String.valueOf(alphaValue));
		this.settings.put(RenderSettings.strings[67], String.valueOf(rangeToIndex(brightnessRaw)));
		this.settings.put(RenderSettings.strings[160], String.valueOf(factorToIndex(saturationRaw)));
		this.settings.put(RenderSettings.strings[195], String.valueOf(factorToIndex(exposureRaw)));

		this.settings.put(RenderSettings.strings[198], debugOverlay);

		this.settings.put(RenderSettings.strings[29], scriptingAllowed);
		this.settings.put(RenderSettings.strings[190], UserDataFile.path);
		this.settings.put(RenderSettings.strings[178], String.valueOf(reducedMotion));

		// The four preference doubles default to 0.1, 0.1, 10 and 10. load reads table keys 145
		// and 157 into the upper limit and bound (default 10), and 152 and 205 into the lower
		// bound and limit (default 0.1).
		this.settings.put(RenderSettings.strings[205], settings.getPreferences().getDouble(RenderSettings.strings[147], 0.1));
		this.settings.put(RenderSettings.strings[152], settings.getPreferences().getDouble(RenderSettings.strings[137], 0.1));
		this.settings.put(RenderSettings.strings[145], settings.getPreferences().getDouble(RenderSettings.strings[204], 10.0));
		this.settings.put(RenderSettings.strings[157], settings.getPreferences().getDouble(RenderSettings.strings[202], 10.0));
		this.settings.put(RenderSettings.strings[170], Model.maxItems);

		this.settings.put(RenderSettings.strings[93], ProjectSettings.scale);
		this.settings.put(RenderSettings.strings[91], ProjectSettings.minimum);
		this.settings.put(RenderSettings.strings[116], ProjectSettings.maximum);

		this.settings.put(RenderSettings.strings[132], Node6.level);
		this.settings.put(RenderSettings.strings[95], Node6.count);
		this.settings.put(RenderSettings.strings[12], Node6.weight);

		this.settings.put(RenderSettings.strings[117], Node7.enabled);

		this.settings.put(RenderSettings.strings[110], String.valueOf(showSplash));
		this.settings.put(RenderSettings.strings[28], String.valueOf(fpsLimitEnabled));
		this.settings.put(RenderSettings.strings[46], String.valueOf(gammaValue));

		// Built as three space-separated numbers, for example "0 255 0" for the GREEN default.
		this.settings.put(RenderSettings.strings[63], String.valueOf(
				highlightColor.getRed() + " " + highlightColor.getGreen() + " " + highlightColor.getBlue()));

		this.settings.put(RenderSettings.strings[161], String.valueOf(muteAudio));

		// Inverts Flags4's toggle state once per fill while the Config flag is non-null.
		if (b) {
			Flags4.setToggled(!Flags4.isToggled());

		}
	}

	/**
	 * Load the settings from the current settings file
	 *
	 * @param settings the application context
	 * @param data     the data input stream
	 */
	public void load(final AppContext3 settings, @Nullable final InputStream data) {

		// These are read only by the error messages in the catch block.
		String fileName = null;
		int lineNumber = 0;

		// A non-null flag changes several branches below: quality fallback, the stream read and
		// the camera-mode choice.
		final String timesLoaded = Config.getFlag();
		// Reads the file in the data directory, then the workspace file. Last comes either the
		// given stream or, when data is null, the file in the config directory. All of them go
		// into the same map before any value is parsed.
		Path filePath = SystemInfo.getInstance().getDataDirectory();
		filePath = filePath.resolve(RenderSettings.strings[114]);
		// Any exception in this block ends parsing where it occurs. Statics set before that point
		// keep their new values, later ones keep their old values, and the user gets an error
		// dialog. Integer.parseInt on a missing key's null throws NumberFormatException and takes
		// this path.
		try {
			readFile(filePath, RenderSettings.strings[164],
					RenderSettings.strings[122]);

			filePath = AppContext4.getInstance().getWorkspace().getDirectory().resolve(RenderSettings.strings[189]);

			Log.debug(RenderSettings.strings[75] + filePath, new Object[0]);
			readFile(filePath, RenderSettings.strings[9],
					RenderSettings.strings[27]);
			if (data != null) {
				Log.debug(RenderSettings.strings[149], new Object[0]);
				NumberParser.readStream(data, this.settings, RenderSettings.strings[59]);
			} else {
				filePath = SystemInfo.getInstance().getConfigDirectory()
						.resolve(RenderSettings.strings[189]);
				Log.logger
						.info(RenderSettings.strings[105] + filePath);

				readFile(filePath, RenderSettings.strings[60],
						RenderSettings.strings[185]);

				if (timesLoaded != null) {
					Log.debug(RenderSettings.strings[149], new Object[0]);
					NumberParser.readStream(data, this.settings, RenderSettings.strings[59]);
				}
			}

			// A stored quality name is parsed with MEDIUM as the fallback for names parseEnum
			// cannot match.
			final String manager = CollectionUtil.cast(
					this.settings.get(RenderSettings.strings[111]), String.class, false);
			if (manager != null) {
				final QualityLevel cc = CollectionUtil.parseEnum(QualityLevel.class,
						manager, QualityLevel.MEDIUM);

				setQuality(cc);
			}
			// With no stored name, or with the flag set, quality comes from two boolean keys.
			// setNoneOrHigh runs last, so the level left is HIGH when its key parses true,
			// otherwise NONE.
			if (manager == null || timesLoaded != null) {
				Log.warn(RenderSettings.strings[115]);
				setMediumOrHigh(
						Boolean.parseBoolean((String) this.settings.get(RenderSettings.strings[168])));
				setNoneOrHigh(
						Boolean.parseBoolean((String) this.settings.get(RenderSettings.strings[109])));

				final Object ccs = this.settings.get(RenderSettings.strings[139]);
				if (ccs instanceof String) {
					final String ccc = (String) ccs;
					Log.error(RenderSettings.strings[38] + ccc);
				}
			}

			// Boolean.parseBoolean returns false for null, so a missing key turns a switch off
			// instead of throwing.
			vsync = Boolean.parseBoolean((String) this.settings.get(RenderSettings.strings[183]));
			vignette = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[30]));

			autoSave = Boolean.parseBoolean((String) this.settings.get(RenderSettings.strings[179]));
			showNames = Boolean.parseBoolean((String) this.settings.get(RenderSettings.strings[86]));
			fxaa = Boolean.parseBoolean((String) this.settings.get(RenderSettings.strings[71]));

			vsync = Boolean.parseBoolean((String) this.settings.get(RenderSettings.strings[5]));

			annotations = AppContext3.annotations = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[196]));
			ambientOcclusion = AppContext3.ambientOcclusion = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[14]));
			reflections = AppContext3.reflections = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[186]));
			motionBlur = AppContext3.motionBlur = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[199]));
			bloom = AppContext3.bloom = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[172]));
			matConverter = AppContext3.matConverter = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[182]));
			lightShafts = AppContext3.lightShafts = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[89]));
			// sharpen is set to true whatever the map holds.
			sharpen = AppContext3.sharpen = true;
			shadowsEnabled = AppContext3.shadowsEnabled = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[24]));
			shadowSoftness = AppContext3.shadowSoftness = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[70]));
			depthOfField = AppContext3.depthOfField = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[130]));
			chromaticAberration = AppContext3.chromaticAberration = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[41]));
			filmGrain = AppContext3.filmGrain = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[102]));
			cloudShadows = AppContext3.cloudShadows = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[4]));
			particleEffects = AppContext3.particleEffects = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[31]));
			lensFlare = AppContext3.lensFlare = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[77]));
			volumetrics = AppContext3.volumetrics = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[15]));
			tiledRendering = AppContext3.tiledRendering = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[203]));
			stereoscopic = AppContext3.stereoscopic = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[121]));
			qualityScore = AppContext3.qualityScore = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[25]));
			softShadows = AppContext3.softShadows = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[18]));
			useShadowMap = SizeRange.enabled = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[158]));

			invertMouse = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[81]));
			useCompatMode = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[123]));
			useLegacyInput = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[40]));
			stickyKeys = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[136]));
			debugOverlay = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[92]));
			// scriptingAllowed changes only when key 99 is present; otherwise it keeps its
			// previous value.
			if (this.settings.containsKey(RenderSettings.strings[99])) {
				scriptingAllowed = Boolean
						.parseBoolean((String) this.settings.get(RenderSettings.strings[29]));
			}

			taa = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[206]));
			// getString with a default means a missing key here takes the given default string
			// instead of becoming false.
			smoothCamera = Boolean.parseBoolean(this.settings.getString(RenderSettings.strings[103],
					RenderSettings.strings[187]));
			showHints = Boolean.parseBoolean(this.settings.getString(
					RenderSettings.strings[74], RenderSettings.strings[1]));

			clampHeight = Boolean.parseBoolean(this.settings.getString(
					RenderSettings.strings[8], RenderSettings.strings[1]));
			clampWidth = Boolean.parseBoolean(this.settings.getString(
					RenderSettings.strings[13], RenderSettings.strings[142]));
			// A missing size keeps its current value through the default; a non-numeric one throws
			// and ends the load in the catch block.
			primaryWidth = Integer.parseInt(this.settings.getString(
					RenderSettings.strings[146], String.valueOf(primaryWidth)));
			primaryHeight = Integer.parseInt(this.settings.getString(
					RenderSettings.strings[208], String.valueOf(primaryHeight)));
			secondaryWidth = Integer.parseInt(this.settings.getString(
					RenderSettings.strings[188], String.valueOf(secondaryWidth)));
			secondaryHeight = Integer.parseInt(this.settings.getString(
					RenderSettings.strings[173], String.valueOf(secondaryHeight)));

			// Read with get and parseInt without a default, so a missing key ends the load in the
			// catch block.
			SizeRange.value = Integer.parseInt((String) this.settings.get(RenderSettings.strings[174]));
			PreviewStore.setSize(false, Integer.parseInt((String) this.settings.get(RenderSettings.strings[193])));
			PreviewStore.setSize(true, Integer.parseInt((String) this.settings.get(RenderSettings.strings[56])));

			// When the key is missing, cameraMode is left as it is. An unknown name makes
			// CameraMode.valueOf throw IllegalArgumentException. A name other than NOP is kept
			// only when Checks.isAllowed() is true and the flag is null; every other case leaves
			// LOOKAT.
			final String mode = this.settings.getString(RenderSettings.strings[23],
					(String) null);
			if (mode != null) {
				final CameraMode cameraMode = CameraMode.valueOf(mode);
				Log.warn(RenderSettings.strings[194], mode);
				boolean useDefault = true;
				if (Checks.isAllowed() && cameraMode != CameraMode.NOP) {
					Log.debug(RenderSettings.strings[201], new Object[0]);
					RenderSettings.cameraMode = cameraMode;
					useDefault = timesLoaded != null;
				}
				if (useDefault) {
					Log.debug(RenderSettings.strings[68], new Object[0]);
					RenderSettings.cameraMode = CameraMode.LOOKAT;
				}
			}

			UserDataFile.path = this.settings.getString(RenderSettings.strings[87],
					UserDataFile.path);
			reducedMotion = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[65]));
			redValue = Integer.parseInt((String) this.settings.get(RenderSettings.strings[36]));
			greenValue = Integer.parseInt((String) this.settings.get(RenderSettings.strings[191]));
			final int cr = Integer.parseInt((String) this.settings.get(RenderSettings.strings[47]));
			final int csa = Integer.parseInt((String) this.settings.get(RenderSettings.strings[98]));

			// Contrast and sharpness come back from their stored indices; for example, 50 and 20
			// give 0.5 and 1.2.
			contrastRaw = indexToRange(cr);
			sharpnessRaw = indexToFactor(csa);

			blueValue = Integer.parseInt((String) this.settings.get(RenderSettings.strings[3]));
			alphaValue = Integer.parseInt((String) this.settings.get(RenderSettings.strings[7]));

			final int cbt = Integer.parseInt((String) this.settings.get(RenderSettings.strings[144]));

			final int cs = Integer.parseInt((String) this.settings.get(RenderSettings.strings[133]));

			final int ce = Integer.parseInt((String) this.settings.get(RenderSettings.strings[107]));

			brightnessRaw = indexToRange(cbt);
			saturationRaw = indexToFactor(cs);
			// Exposure comes back through indexToScale; for example, 25 gives 2.
			exposureRaw = indexToScale(ce);

			// Refreshes the snapshots so restoreDefaults returns to the values of the last load
			// that got this far.
			rgbaValues[0] = redValue;
			rgbaValues[1] = greenValue;
			rgbaValues[2] = blueValue;
			rgbaValues[3] = alphaValue;
			tonalValues[0] = brightnessRaw;
			tonalValues[1] = saturationRaw;
			tonalValues[2] = exposureRaw;
			sharpnessValues[0] = contrastRaw;
			sharpnessValues[1] = sharpnessRaw;

			settings.setUpperLimit(this.settings.getDouble(RenderSettings.strings[145], 10.0), false);
			settings.setUpperBound(this.settings.getDouble(RenderSettings.strings[157], 10.0), false);

			settings.setLowerBound(this.settings.getDouble(RenderSettings.strings[152], 0.1), false);
			settings.setLowerLimit(this.settings.getDouble(RenderSettings.strings[205], 0.1), false);
			Model.maxItems = this.settings.getInt(RenderSettings.strings[150], Model.maxItems);

			ProjectSettings.scale = this.settings.getFloat(RenderSettings.strings[57],
					ProjectSettings.scale);
			ProjectSettings.minimum = this.settings.getInt(RenderSettings.strings[53],
					ProjectSettings.minimum);
			ProjectSettings.maximum = this.settings.getInt(RenderSettings.strings[19],
					ProjectSettings.maximum);

			Node6.level = this.settings.getInt(RenderSettings.strings[113], Node6.level);
			Node6.count = this.settings.getInt(RenderSettings.strings[58], Node6.count);
			Node6.weight = this.settings.getDouble(RenderSettings.strings[22],
					Node6.weight);

			// Each preset keeps its current width, height or depth when the matching key is
			// missing.
			ScaleSize.POWERFUL.setWidth(
					this.settings.getInt(RenderSettings.strings[21], ScaleSize.POWERFUL.getWidth()));
			ScaleSize.POWERFUL.setHeight(
					this.settings.getInt(RenderSettings.strings[94], ScaleSize.POWERFUL.getHeight()));
			ScaleSize.POWERFUL.setDepth(
					this.settings.getInt(RenderSettings.strings[78], ScaleSize.POWERFUL.getDepth()));

			ScaleSize.MEDIUM.setWidth(
					this.settings.getInt(RenderSettings.strings[17], ScaleSize.MEDIUM.getWidth()));
			ScaleSize.MEDIUM.setHeight(
					this.settings.getInt(RenderSettings.strings[165], ScaleSize.MEDIUM.getHeight()));
			ScaleSize.MEDIUM.setDepth(
					this.settings.getInt(RenderSettings.strings[6], ScaleSize.MEDIUM.getDepth()));

			ScaleSize.SMALL.setWidth(
					this.settings.getInt(RenderSettings.strings[140], ScaleSize.SMALL.getWidth()));
			ScaleSize.SMALL.setHeight(
					this.settings.getInt(RenderSettings.strings[127], ScaleSize.SMALL.getHeight()));
			ScaleSize.SMALL.setDepth(
					this.settings.getInt(RenderSettings.strings[20], ScaleSize.SMALL.getDepth()));

			Node7.enabled = this.settings.getBoolean(RenderSettings.strings[33], Node7.enabled);

			showSplash = this.settings.getBoolean(RenderSettings.strings[110], showSplash);
			fpsLimitEnabled = Boolean
					.parseBoolean((String) this.settings.get(RenderSettings.strings[37]));
			gammaValue = NumberParser.parseFloat(this.settings.getString(RenderSettings.strings[32], "")).floatValue();

			// A blank value leaves the colour unchanged. "255 128 0" splits into three parts and
			// is used, while "255  128 0" (two spaces) splits into four and is ignored. Parts that
			// fail to parse fall back to 0. new Color throws IllegalArgumentException outside
			// 0..255, which ends the load in the catch block.
			final String highlightColorString = this.settings.getStringOrEmpty(RenderSettings.strings[51]);
			if (!CollectionUtil.isBlank(highlightColorString)) {
				final String[] split = highlightColorString.trim().split(" ");
				if (split.length == 3) {
					int rc = NumberParser.parseInt(split[0].trim(), 0).intValue();
					int gc = NumberParser.parseInt(split[1].trim(), 0).intValue();
					int bc = NumberParser.parseInt(split[2].trim(), 0).intValue();
					highlightColor = new Color(rc, gc, bc);
				}
			}
			frameDelay = this.settings.getInt(RenderSettings.strings[171], frameDelay);
			cameraFov = this.settings.getFloat(RenderSettings.strings[64], cameraFov);
			cameraDistance = this.settings.getFloat(RenderSettings.strings[176], cameraDistance);
			debugFlag = this.settings.getBoolean(RenderSettings.strings[50], false);
			muteAudio = Boolean.parseBoolean((String) this.settings.get(RenderSettings.strings[76]));

			// The delay defaults to 250 when its key is missing.
			DelaySettings.setDelay(this.settings.getInt(RenderSettings.strings[42], 250));

		} catch (final Exception e) {
			final String warn = Message2
					.format(RenderSettings.strings[119], new Object[0]);
			final String warnT = Message2.format(RenderSettings.strings[48], new Object[0]);
			final String message = warn + filePath + RenderSettings.strings[54]
					+ lineNumber + RenderSettings.strings[55] + fileName
					+ "";

			// The dialog's parent is the current context's frame, or null when no context exists.
			JOptionPane.showMessageDialog(
					AppContext3.getCurrent() != null ? AppContext3.getCurrent().getFrame() : null, message,
					warnT, JOptionPane.ERROR_MESSAGE);
			Log.error(RenderSettings.strings[180] + filePath
					+ RenderSettings.strings[154] + lineNumber
					+ RenderSettings.strings[125] + fileName + "");
			Log.error(Log.stackTrace(e));
		}

		Log.debug(RenderSettings.strings[52], new Object[0]);
		Log.debug(RenderSettings.strings[72], new Object[0]);
		final Object[] keys = this.settings.keys();
		int index = 0;
		// with the flag set, the first key is logged before the bounds check
		boolean skipCheck = timesLoaded != null;
		while (skipCheck || index < keys.length) {
			skipCheck = false;
			final Object key = keys[index];
			Log.debug(String.format(RenderSettings.strings[26], key, this.settings.get(key)), new Object[0]);
			if (key.equals(RenderSettings.strings[124])) {
				if (this.settings.get(key).equals(RenderSettings.strings[1])) {
					Log.debug(RenderSettings.strings[73], new Object[0]);
				}

			}
			index++;
		}
		if (Flags4.isSaveEnabled()) {
			Config.setFlag("");
		}
	}

	/**
	 * Returns NumberParser.readFile's result, or null when the file does not exist. A missing file
	 * is only logged, so load continues with the next source.
	 */
	private String readFile(final Path path, final String message, final String message2) {
		String sz = null;
		fileFound = false;

		final File file = path.toFile();
		if (file.exists()) {
			fileFound = true;
			Log.debug(message + path, new Object[0]);
			sz = NumberParser.readFile(file, settings);
		} else {
			Log.error(message2 + path);
		}
		return sz;
	}

	/**
	 * Write out the settings to the given stream
	 *
	 * @param settings   the application context
	 * @param dataStream the data output stream to write to
	 */
	public static void write(final AppContext3 settings, final OutputStream dataStream) {
		Config.getFlag();

		try (PrintWriter data = new PrintWriter(dataStream)) {
			writeSettings(settings, data);
		}
	}

	/**
	 * Writes the config-directory file that load reads when no stream is given. PrintWriter does
	 * not throw IOException on writes, so only opening or closing the FileWriter reaches the
	 * catch, where the error is logged and not rethrown.
	 */
	public static void saveToFile(final AppContext3 settings) {
		Config.getFlag();

		final Path filePath = SystemInfo.getInstance().getConfigDirectory()
				.resolve(RenderSettings.strings[189]);

		try (FileWriter fileWriter = new FileWriter(filePath.toFile())) {
			try (PrintWriter printWriter = new PrintWriter(fileWriter)) {
				writeSettings(settings, printWriter);
			}
		} catch (final IOException e) {
			final String message = Log.stackTrace(e);
			Log.error(RenderSettings.strings[10] + message);
		}
	}

	/**
	 * Prints five lines of key, delimiter and value from the context's preferences, with defaults
	 * 10, 10, 0.1, 0.1 and true. It closes data itself when done.
	 */
	public static void writeSettings(final AppContext3 settings, final PrintWriter data) {
		final String delimiter = RenderSettings.strings[16];
		final double dMs = settings.getPreferences().getDouble(RenderSettings.strings[128], 10.0);
		data.println(RenderSettings.strings[166] + delimiter + dMs);
		final double mMs = settings.getPreferences().getDouble(RenderSettings.strings[88], 10.0);
		data.println(RenderSettings.strings[129] + delimiter + mMs);
		final double bMs = settings.getPreferences().getDouble(RenderSettings.strings[0], 0.1);
		data.println(RenderSettings.strings[135] + delimiter + bMs);
		final double fs = settings.getPreferences().getDouble(RenderSettings.strings[62], 0.1);
		data.println(RenderSettings.strings[126] + delimiter + fs);
		final boolean fRight = settings.getPreferences().getBoolean(RenderSettings.strings[138], true);
		data.println(RenderSettings.strings[110] + delimiter + fRight);

		data.close();
	}

	/**
	 * Copies the snapshot arrays back in the same orders they were filled.
	 */
	public static void restoreDefaults() {
		redValue = rgbaValues[0];
		greenValue = rgbaValues[1];
		blueValue = rgbaValues[2];
		alphaValue = rgbaValues[3];
		brightnessRaw = tonalValues[0];
		saturationRaw = tonalValues[1];
		exposureRaw = tonalValues[2];
		contrastRaw = sharpnessValues[0];
		sharpnessRaw = sharpnessValues[1];
	}

	/**
	 * ctrl selects the brightness and saturation pair, otherwise the contrast and sharpness pair.
	 * The range index moves by one and is clamped to ±100, and the paired factor index moves by
	 * the same step. Example with ctrl, increase and no flag: brightness 0.2 (index 20) becomes
	 * 0.21, and saturation 1.0 (index 0) becomes 1.01.
	 */
	public static void adjustBrightness(final boolean increase, final boolean ctrl) {
		final boolean sCtrl = (Config.getFlag() != null);

		int startVal;
		if (ctrl) {
			startVal = rangeToIndex(brightnessRaw);
			// With the Config flag set, ctrl starts from the contrast index, an increase nets to
			// zero, and the result is written to both members of each pair.
			if (sCtrl) {
				startVal = rangeToIndex(contrastRaw);
			}
		} else {
			startVal = rangeToIndex(contrastRaw);
		}

		int oldVal = startVal;
		if (increase) {
			oldVal++;
			if (sCtrl) {
				oldVal--;
			}
		} else {
			oldVal--;
		}

		if (oldVal < -100) {
			oldVal = -100;
		}
		if (oldVal > 100) {
			oldVal = 100;
		}

		if (ctrl) {
			brightnessRaw = indexToRange(oldVal);
			if (sCtrl) {
				contrastRaw = indexToRange(oldVal);
			}
		} else {
			contrastRaw = indexToRange(oldVal);
		}

		// The difference is zero when the clamp held the index at an end or the flag cancelled the
		// step; the factor is then left as it is.
		final int difference = oldVal - startVal;

		if (difference != 0) {
			int satOldVal = ctrl ? factorToIndex(saturationRaw) : factorToIndex(sharpnessRaw);
			satOldVal += difference;

			if (satOldVal < -100) {
				satOldVal = -100;
			}
			if (satOldVal > 100) {
				satOldVal = 100;
			}
			// A factor index landing on 0 is replaced by the step, so the factor skips 1.0. For
			// example, saturation 0.99 (index -1) plus 1 gives 1.01.
			if (satOldVal == 0) {
				satOldVal = difference;
			}
			if (ctrl) {
				saturationRaw = indexToFactor(satOldVal);
				if (sCtrl) {
					sharpnessRaw = indexToFactor(satOldVal);
				}
			} else {
				sharpnessRaw = indexToFactor(satOldVal);
			}
		}

	}

	/**
	 * Steps the exposure index by MODE_THREE and clamps it to ±100. For example, exposure 1 (index
	 * 0) rises to index 3, giving 1 + 4 × 0.03 = 1.12, or falls to -3, giving 0.97. With the
	 * Config flag set, an increase nets to zero.
	 */
	public static void adjustExposure(final boolean increase) {
		final boolean sCtrl = (Config.getFlag() != null);

		int oldVal = scaleToIndex(exposureRaw);

		if (increase) {
			oldVal += MODE_THREE;
			if (sCtrl) {
				oldVal -= MODE_THREE;
			}
		} else {
			oldVal -= MODE_THREE;
		}

		if (oldVal > 100) {
			oldVal = 100;
		}
		if (oldVal < -100) {
			oldVal = -100;
		}

		exposureRaw = indexToScale(oldVal);
	}

}
