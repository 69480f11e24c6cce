package app.resource;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.File;
import java.io.IOException;

import annotations.NotNull;
import annotations.Nullable;
import unnamed.CollectionUtil;
import unnamed.ImageFormat;
import unnamed.ImageWriter;
import unnamed.Log;

/**
 * A cached image: loaded on first use by its subclass (decoded from a resource, cropped from another image, given
 * in memory) and held as its {@link ImagePolicy policy} says.
 */
public abstract class CacheFuture extends CacheEvent<BufferedImage> {

	@NotNull
	private final ImagePolicy policy;

	protected CacheFuture(@Nullable final ImagePolicy policy, @NotNull final Loader2 worker) {
		super(BufferedImage.class, worker);
		// A null policy becomes ANY.
		this.policy = CollectionUtil.orDefault(policy, ImagePolicy.ANY);
	}

	/** Whether the image is loaded. */
	public boolean isDone() {
		return isLoaded();
	}

	/** An image that stands where there is none yet: a small transparent one. */
	public static CacheFuture placeholder() {
		return MemoryImage.transparentImage;
	}

	/** The image used when no other is given: a small white one. */
	public static CacheFuture defaultFuture() {
		return MemoryImage.whiteImage;
	}

	/**
	 * Drops the loaded image so that it is read again on next use; without {@code force}, an image still observed
	 * or pinned is kept.
	 *
	 * @return whether the image was dropped
	 */
	public boolean reload(final boolean force) {
		final boolean loaded = isLoaded();
		// With force, observed or pinned images are dropped too; only a locked image is always
		// kept.
		unload(!force);
		// This is true only when an image was loaded before and is gone now, so a kept image gives
		// false.
		return loaded && !isLoaded();
	}

	/** Holds the image on behalf of {@code owner} (see {@link Filter#of}). */
	public CacheFuture attach(@NotNull final Object owner) {
		register(Filter.of(owner));
		return this;
	}

	/** As {@link #unobserve}. */
	public void removeListener(final ValueHandle<? super BufferedImage> listener) {
		unobserve(listener);
	}

	/** The bytes the image takes, loaded or not. */
	public long dataSize() {
		return getByteSize(false);
	}

	/** How the image is held. */
	@NotNull
	public ImagePolicy getPolicy() {
		return policy;
	}

	/** The request this image answers. */
	@Override
	@NotNull
	public abstract ImageRequest getSource();

	@Override
	protected abstract BufferedImage loadImage() throws IOException;

	@Override
	protected BufferedImage loadValue() throws IOException {
		// Every loaded image passes through the policy before it is cached and observers are told.
		return policy.convert(loadImage());
	}

	/** The image if it is loaded, else null. */
	@Nullable
	public BufferedImage getImage() {
		return getCached();
	}

	/** The image, loaded when it is not yet; null when it can't be (the cause is logged). */
	@Nullable
	public BufferedImage toBufferedImage() {
		return getOrLoad();
	}

	/** As {@link #toBufferedImage}. */
	@Nullable
	public BufferedImage getData() {
		return toBufferedImage();
	}

	/** Sets the loaded image. */
	protected void setImage(final BufferedImage image) {
		setValue(image);
	}

	@Override
	public CacheFuture observe(@NotNull final ValueHandle<? super BufferedImage> observer) {
		super.observe(observer);
		return this;
	}

	/** The width of the image; 0 when it is not known without loading it. */
	public int getWidth() {
		final BufferedImage image = getImage();
		return image == null ? 0 : image.getWidth();
	}

	/** The height of the image; 0 when it is not known without loading it. */
	public int getHeight() {
		final BufferedImage image = getImage();
		return image == null ? 0 : image.getHeight();
	}

	/** The bytes the image takes in memory: four a pixel, as far as its size is known. */
	public long byteSizeOf() {
		// For example, 256 × 128 gives 131072 bytes. Starting from 4L keeps the product a long, so
		// it does not overflow int.
		return 4L * getWidth() * getHeight();
	}

	@Override
	public long getByteSize(final boolean inMemory) {
		final BufferedImage image = getImage();
		if (image == null) {
			return inMemory ? 0 : byteSizeOf();
		}
		final DataBuffer buffer = image.getRaster().getDataBuffer();
		// This is the buffer's elements times the bits per element, divided by 8. For example, a
		// 100 × 100 packed-int image has 10000 ints × 32 / 8 = 40000 bytes.
		return (long) buffer.getSize() * DataBuffer.getDataTypeSize(buffer.getDataType()) / 8L;
	}

	/**
	 * Writes the image (loaded if needed) to {@code file} in {@code format}.
	 *
	 * @return the cache entry of the written file, or null when there was no image to write
	 */
	@Nullable
	public CacheFuture saveTo(final File file, final ImageFormat format) {
		final BufferedImage image = getOrLoad();
		if (image == null) {
			Log.LOGGER.error("no image to save to " + file + ": " + this);
			return null;
		}
		// A failed write is only logged; the entry for the file is still returned.
		if (!ImageWriter.write(image, file, format)) {
			Log.LOGGER.error("cannot write " + file);
		}
		// The entry comes from the loader's factory, keyed by the file's path.
		return getLoader().getFactory().get(ImageRequest.ofKey(StreamKind.GENERIC, file.toPath()));
	}
}
