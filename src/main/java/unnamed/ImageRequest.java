package unnamed;

import java.util.Objects;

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

	/** The key of a candidate's base image name in its metadata. */
	public static final String BASE_NAME = "baseName";

	private final String name;
	private final ColorMode2 colorMode;
	/** Whether the image of this request is there; only a request configured for one load (configure) gets loaded. */
	private volatile boolean loaded;

	private ImageRequest(String name, ColorMode2 colorMode) {
		this.name = name;
		this.colorMode = colorMode;
	}

	public String getName() {
		return name;
	}

	/** The size the image of this request is stored at: a preview and a tile are scaled, the others original. */
	public Tag getTag() {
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
		final ImageRequest configured = new ImageRequest(name, colorMode);
		configured.loaded = loaded;
		return configured;
	}

	/** Whether the image of this request has been loaded (set by the scene that loads it). */
	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ImageRequest other && name.equals(other.name) && colorMode == other.colorMode;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, colorMode);
	}

	@Override
	public String toString() {
		return name + "/" + colorMode.name().toLowerCase(java.util.Locale.ROOT);
	}
}
