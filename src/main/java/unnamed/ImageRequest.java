package unnamed;

import java.util.Objects;

import app.resource.ImagePolicy;

/**
 * Which image of a located image (a {@link Candidate}) a view or a loader asks for: the kind of image, by name, and
 * the colour mode it is drawn in. Requests are values: two requests of the same kind and colour mode are equal, so
 * they serve as keys of the images a node holds. (Not to be confused with {@code app.resource.ImageRequest}, a
 * request to load an image from a source.)
 */
public final class ImageRequest {
	/** The plain image a view shows, and its enhanced version (a view with padding). */
	public static final ImageRequest PLAIN = new ImageRequest("plain", ColorMode2.COLOR);
	public static final ImageRequest ENHANCED = new ImageRequest("enhanced", ColorMode2.COLOR);
	/** The panorama of a mirrored (panoramic) locator. */
	public static final ImageRequest PANORAMIC = new ImageRequest("panoramic", ColorMode2.COLOR);
	/** The small image shown while the full one loads, and one tile of a tiled image. */
	public static final ImageRequest PREVIEW = new ImageRequest("preview", ColorMode2.COLOR);
	public static final ImageRequest TILE = new ImageRequest("tile", ColorMode2.COLOR);
	/** The base texture of a node and its alternative. */
	public static final ImageRequest BASE = new ImageRequest("base", ColorMode2.COLOR);
	public static final ImageRequest ALT = new ImageRequest("alt", ColorMode2.COLOR);
	/** A node's source image with its colour and alpha layers, whole and in parts. */
	public static final ImageRequest SOURCE = new ImageRequest("source", ColorMode2.COLOR);
	public static final ImageRequest COLOR = new ImageRequest("color", ColorMode2.COLOR);
	public static final ImageRequest ALPHA = new ImageRequest("alpha", ColorMode2.GRAY);
	public static final ImageRequest PARTS_SOURCE = new ImageRequest("parts-source", ColorMode2.COLOR);
	public static final ImageRequest PARTS_COLOR = new ImageRequest("parts-color", ColorMode2.COLOR);
	public static final ImageRequest PARTS_ALPHA = new ImageRequest("parts-alpha", ColorMode2.GRAY);
	/** The caches of a tile: its main image, the auxiliary one and the overlay. */
	public static final ImageRequest MAIN = new ImageRequest("main", ColorMode2.COLOR);
	public static final ImageRequest AUX = new ImageRequest("aux", ColorMode2.COLOR);
	public static final ImageRequest OVERLAY = new ImageRequest("overlay", ColorMode2.COLOR);
	/** The images held in memory (a tile's memory size counts them). */
	public static final ImageRequest MEMORY = new ImageRequest("memory", ColorMode2.COLOR);
	/** What is shown when a node's own image is missing. */
	public static final ImageRequest FALLBACK = new ImageRequest("fallback", ColorMode2.COLOR);
	/** The two images of a located image (a stereo pair has both). */
	public static final ImageRequest PRIMARY = new ImageRequest("primary", ColorMode2.COLOR);
	public static final ImageRequest SECONDARY = new ImageRequest("secondary", ColorMode2.COLOR);
	/** The mask maps a pack export renders from an image and its depth layer (see {@link #resolve}). */
	public static final ImageRequest STENCIL = new ImageRequest("stencil", ColorMode2.GRAY);
	public static final ImageRequest UV = new ImageRequest("uv", ColorMode2.COLOR);
	public static final ImageRequest TANGENT = new ImageRequest("tangent", ColorMode2.COLOR);
	public static final ImageRequest ROUGHNESS = new ImageRequest("roughness", ColorMode2.GRAY);

	/** The key of a candidate's base image name in its metadata. */
	public static final String BASE_NAME = "baseName";

	/**
	 * name, colorMode and kind make up a request's identity; equals and hashCode use exactly these
	 * three and ignore loaded.
	 */
	private final String name;
	private final ColorMode2 colorMode;
	/** The rendering of the image asked for: the original, or one of the sizes made from it. */
	private final SettingsKind kind;
	/** Whether the image of this request is there; only a request configured for one load (configure) gets loaded. */
	private volatile boolean loaded;

	/**
	 * Constants and the requests made by of and keyFor always start at the original rendering,
	 * SettingsKind.ORIG.
	 */
	private ImageRequest(String name, ColorMode2 colorMode) {
		this(name, colorMode, SettingsKind.ORIG);
	}

	private ImageRequest(String name, ColorMode2 colorMode, SettingsKind kind) {
		this.name = name;
		this.colorMode = colorMode;
		this.kind = kind;
	}

	public String getName() {
		return name;
	}

	/** The size the image of this request is stored at: a preview and a tile are scaled, the others original. */
	public Tag getTag() {
		// Matches the exact name only. Colour mode and rendering play no part, and any other name
		// gives ORIG, including a part name from keyFor such as "preview-2-5".
		return switch (name) {
			case "preview" -> Tag.PREVIEW;
			case "tile" -> Tag.TILE;
			default -> Tag.ORIG;
		};
	}

	/** The colour mode the image is drawn in: colour, gray or depth. */
	public ColorMode2 getColorMode() {
		return colorMode;
	}

	/**
	 * A request of the same kind and colour mode for one load (equal to this one, so it keys the same images), with
	 * its own loaded state: loaded tells whether its image is already there.
	 */
	public ImageRequest configure(boolean loaded) {
		// A new instance rather than this one, because loaded belongs to the instance: setting it
		// on a shared constant would change it for every holder of that constant.
		final ImageRequest configured = new ImageRequest(name, colorMode, kind);
		// Set before the request is handed out, so a caller never sees it in its default state.
		configured.loaded = loaded;
		return configured;
	}

	/** The request of the same kind in another colour mode (e.g. the depth layer of an image). */
	public ImageRequest with(ColorMode2 mode) {
		return new ImageRequest(name, mode, kind);
	}

	/** The request of the same kind and colour mode for another rendering: the original or a made size. */
	public ImageRequest withTag(SettingsKind kind) {
		return new ImageRequest(name, colorMode, kind);
	}

	/** How the image is held once loaded: a gray image as gray bytes, the others as they come. */
	public ImagePolicy getImagePolicy() {
		// Only GRAY maps to ImagePolicy.GRAY; COLOR and every other mode, depth included, load as
		// ANY.
		return colorMode == ColorMode2.GRAY ? ImagePolicy.GRAY : ImagePolicy.ANY;
	}

	/** The request a mask map is rendered from: the enhanced or the plain image; other requests stand for themselves. */
	public ImageRequest resolve(boolean enhanced) {
		// Compared with equals, so a configured copy of a mask request resolves too. A mask
		// request in another colour mode or rendering is not equal to any of the four, so it
		// stands for itself. Example: STENCIL.resolve(true) gives ENHANCED, and
		// PLAIN.resolve(true) gives PLAIN itself.
		final boolean mask = equals(STENCIL) || equals(UV) || equals(TANGENT) || equals(ROUGHNESS);
		return !mask ? this : enhanced ? ENHANCED : PLAIN;
	}

	/** The request of one part of this image: the band {@code index} at the level {@code level} of a tiled preview. */
	public ImageRequest keyFor(int level, int index) {
		// Example: PREVIEW.keyFor(2, 5) is named "preview-2-5" in COLOR. The new request is at
		// ORIG and not loaded, whatever rendering this one has.
		return new ImageRequest(name + "-" + level + "-" + index, colorMode);
	}

	/** The request of the given kind and colour mode (as a pack index stores it). */
	public static ImageRequest of(String name, ColorMode2 mode) {
		return new ImageRequest(name, mode);
	}

	/** Whether the image of this request has been loaded (set by the scene that loads it). */
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * loaded is volatile, so a change made by the loading thread is seen by threads that call
	 * isLoaded.
	 */
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	@Override
	public boolean equals(Object o) {
		// loaded takes no part, so equality and the hash stay fixed while a request's image loads.
		return o instanceof ImageRequest other && name.equals(other.name) && colorMode == other.colorMode
				&& kind == other.kind;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, colorMode, kind);
	}

	@Override
	public String toString() {
		// Prints only name and mode, so requests that differ only in rendering print alike.
		// Locale.ROOT keeps the lower-casing independent of the default locale.
		return name + "/" + colorMode.name().toLowerCase(java.util.Locale.ROOT);
	}
}
