package app.resource;

import java.util.Arrays;

import unnamed.ImageFormat;
import unnamed.ResolvedSource;

/**
 * The source an {@link ImageRequest} asks an image of: a {@link Location} (the locator and its key), with the image
 * formats the image may be stored in. A source that holds its image in memory has it as its {@link #content}.
 *
 * @param <K> the type of key the locator takes
 */
public class ImageSource<K> extends Location<K> {

	/** The image held in memory, null when it is loaded from the location. */
	final Object content;

	/**
	 * Empty means any format; the array is never null.
	 */
	private ImageFormat[] formats = new ImageFormat[0];

	public ImageSource(final Locator<K> locator, final K key) {
		this(locator, key, null);
	}

	protected ImageSource(final Locator<K> locator, final K key, final Object content) {
		super(locator, key);
		this.content = content;
	}

	/** A copy whose formats can be set apart from this one's. */
	public ImageSource<K> copy() {
		final ImageSource<K> copy = new ImageSource<>(locator, key, content);
		copy.formats = formats.clone();
		return copy;
	}

	/** Whether the source makes its requests itself (see {@link ResolvedSource}). */
	public boolean isResolved() {
		return this instanceof ResolvedSource;
	}

	/** Whether the source can give an image: it holds one, or it has a key to look one up by. */
	public boolean isValid() {
		return content != null || key != null;
	}

	/** Sets the formats the image may be stored in (all when none are given). */
	public void setFormats(final ImageFormat... formats) {
		// Cloned, so later changes to the caller's array do not change this source or its hash.
		this.formats = formats == null ? new ImageFormat[0] : formats.clone();
	}

	public ImageFormat[] getFormats() {
		// A copy, so the source's formats cannot be changed through it.
		return formats.clone();
	}

	@Override
	public boolean equals(final Object o) {
		// The image held is compared by identity: sources with like images are equal only when
		// they hold the same object.
		return super.equals(o) && o instanceof ImageSource && content == ((ImageSource<?>) o).content
				&& Arrays.equals(formats, ((ImageSource<?>) o).formats);
	}

	@Override
	public int hashCode() {
		// The content is left out of the hash, and equal sources still hash alike.
		return 31 * super.hashCode() + Arrays.hashCode(formats);
	}

	@Override
	public String toString() {
		return formats.length == 0 ? super.toString() : super.toString() + Arrays.toString(formats);
	}
}
