package app.resource;

import java.awt.Image;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import annotations.NotNull;

/**
 * The application's image factory: the context resources are loaded in, and the cache of the images made from
 * them. One instance is shared; its other names stay as aliases for the callers that use them.
 */
public class ImageFactory extends ImageLoader {

	/** The shared factory. */
	public static final ImageFactory INSTANCE = new ImageFactory();
	/**
	 * Aliases of INSTANCE. They must stay below it: statics are set in order, and declared earlier
	 * they would be null.
	 */
	public static final ImageFactory instance = INSTANCE;
	public static final ImageFactory factory = INSTANCE;
	/** The shared factory as the loader of cached values. */
	public static final ImageFactory WORKER = INSTANCE;

	/**
	 * Each map is guarded by its own monitor, not by the factory's.
	 */
	private final Map<TextKey, TextValue> texts = new HashMap<>();

	private final Map<TextureKey, TextureValue> textures = new HashMap<>();

	protected ImageFactory() {
	}

	/** Readies image decoding for a run outside the program (the index builder): registers the image readers on the class path. */
	public void init() {
		javax.imageio.ImageIO.scanForPlugins();
	}

	@Override
	public ImageFactory getFactory() {
		return this;
	}

	/**
	 * Makes the entry for {@code request}: an image given in memory is held as it is, a part of an image is cropped
	 * from the entry of the whole, any other image is decoded from the resource of its source.
	 */
	@Override
	@NotNull
	protected CacheFuture newImage(@NotNull final ImageRequest request) {
		// Checked first: an image in memory is held as given, and a region asked of it is not
		// cropped here.
		if (request.source.content != null) {
			return new MemoryImage(request, this);
		}
		if (request.transform instanceof ImageRegion) {
			// The crop is made from the request of the whole image, with the region taken out of
			// it.
			return new RegionImage(request.withoutTransform(), (ImageRegion) request.transform, this);
		}
		return new SourceImage(request, request.policy, this);
	}

	/** The cached image of the file {@code file}. */
	@NotNull
	public CacheFuture load(@NotNull final Path file) {
		return get(ImageRequest.ofKey(StreamKind.GENERIC, file));
	}

	/** The image file just written at {@code file}; {@link ImageFile#save()} hands its new content to the cache. */
	@NotNull
	public ImageFile open(@NotNull final java.io.File file) {
		return new ImageFile(file.toPath());
	}

	/** An image file that was written anew. */
	public final class ImageFile {
		private final Path file;

		ImageFile(final Path file) {
			this.file = file;
		}

		/** Drops what the cache held of the file, so that its next use reads it as written; true when it held some. */
		public boolean save() {
			// Built the way load(Path) builds it, so it names the same cache entry.
			final ImageRequest request = ImageRequest.ofKey(StreamKind.GENERIC, file);
			final boolean held = contains(request);
			remove(request);
			return held;
		}
	}

	/** The cached text read from {@code location}, made when there is none yet (it is read on first use). */
	@NotNull
	public TextValue load(@NotNull final Location<?> location) {
		final TextKey id = TextKey.of(location);
		synchronized (texts) {
			TextValue text = texts.get(id);
			// An entry that is no longer active is replaced by a new one under the same key.
			if (text == null || !text.isActive()) {
				text = TextValue.create(this, id);
				texts.put(id, text);
			}
			return text;
		}
	}

	/** The resource the text {@code id} is read from. */
	@NotNull
	public Resource getResource(@NotNull final TextKey id) {
		if (id.isInMemory()) {
			// A text held in memory has no resource, so a failed one is given with the reason.
			return Locator.FAILED.load(this, "the text " + id + " is not read from a resource");
		}
		return acquire(id.location);
	}

	/** The cached texture {@code id}, made when there is none yet (it is made on first use). */
	@NotNull
	public TextureValue getTexture(@NotNull final TextureKey id) {
		synchronized (textures) {
			TextureValue texture = textures.get(id);
			if (texture == null || !texture.isActive()) {
				texture = TextureValue.of(this, id);
				textures.put(id, texture);
			}
			return texture;
		}
	}

	/** The cached texture made from {@code image}. */
	@NotNull
	public TextureValue getTexture(@NotNull final CacheFuture image) {
		return getTexture(TextureKey.of(image.getSource()));
	}

	/** The cached texture of one tile of {@code image}: the part of it that {@code bounds} covers. */
	@NotNull
	public TextureValue createTexture(@NotNull final CacheFuture image, @NotNull final resource.TileBounds bounds) {
		final ImageRequest whole = image.getSource();
		final ImageRegion region = new ImageRegion(bounds.x, bounds.y, bounds.width, bounds.height);
		// The region is part of the request, so each tile is an entry of its own in the image
		// cache.
		return getTexture(get(ImageRequest.build(whole.getLocation(), whole.policy, region, false)));
	}

	/** As {@link #getTexture(CacheFuture)}. */
	@NotNull
	public TextureValue create(@NotNull final CacheFuture image) {
		return getTexture(image);
	}

	/** Puts {@code image}, given in memory, in the cache as the entry for {@code request}. */
	@NotNull
	public CacheFuture put(@NotNull final ImageRequest request, @NotNull final Image image) {
		// Replaces any entry for the request, and the old one is released.
		return put(request, new MemoryImage(request, image, this));
	}
}
