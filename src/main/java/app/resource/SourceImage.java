/*
 * Acquires the worker's Resource for the source reference and filters it through this object to
 * reach a ContentSource. It then detects the format from the metadata and reads the stream into a
 * BufferedImage. Width and height first try the cached image, then remembered dimensions, and last
 * a header-only read whose result is kept. Validity, source type and file path are delegated to
 * the entry. Each getEntry call goes through acquire, while releaseEntry uses peek so that
 * releasing never creates an entry.
 */
package app.resource;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Objects;

import annotations.NotNull;
import annotations.Nullable;

import unnamed.CollectionUtil;
import unnamed.AppInfo;
import unnamed.ImageWriter;
import unnamed.Log;
import unnamed.ImageFormat;

/**
 * Cache event that decodes a {@link BufferedImage} from the
 * {@link ContentSource} of its source reference.
 *
 * Width and height can be read without decoding the whole image.
 */

class SourceImage extends CacheFuture
		implements Filter<ContentSource> {

	@NotNull
	final ImageRequest source;

	/**
	 * Header dimensions kept after a read so later size queries skip the stream; stays null until
	 * a header read returns, and is kept even when a dimension is zero.
	 */
	private Dimension size;

	SourceImage(@NotNull ImageRequest source, @Nullable ImagePolicy policy, @NotNull Loader2 worker) {
		super(policy, worker);

		this.source = Objects.requireNonNull(source, messages[13]);
	}

	ImageSource<?> getSourceRef() {
		return source.source;
	}

	@Override
	@NotNull
	public ImageRequest getSource() {
		return source;
	}

	@Override
	public void unload(boolean allowCooldown) {
		// Unloads the entry first, then the superclass, with the same cooldown flag.
		getEntry().unload(allowCooldown);
		super.unload(allowCooldown);
	}

	/**
	 * Looks up the entry for the source reference.
	 *
	 * @return the entry, or null if there is none.
	 */
	@Nullable
	protected Resource peekEntry() {
		// The worker is cast to Loader2, the type the constructor requires; peek may return null,
		// unlike acquire in getEntry.
		return ((Loader2) worker).peek(getSourceRef());
	}

	/**
	 * Retrieves the entry for the source reference.
	 */
	@NotNull
	protected Resource getEntry() {
		return ((Loader2) worker).acquire(getSourceRef());
	}

	@Override
	protected BufferedImage loadImage() throws IOException {
		ContentSource cs = getEntry().filter((Filter<ContentSource>) this).getContent();
		AppInfo ci = cs.getMeta();
		ImageFormat type = ImageFormat.of(ci);
		// An unrecognised format logs, unloads without cooldown and returns null instead of
		// throwing.
		if (type == ImageFormat.UNKNOWN) {
			Log.LOGGER.error(messages[10] + ci.toString() + messages[0] + String.valueOf(this));
			unload(false);
			return null;
		}

		// A null from the reader is logged but still returned. Any thrown failure, including
		// OutOfMemoryError, unloads without cooldown and is rethrown as IOException.
		try (InputStream is = cs.openStream()) {
			BufferedImage image = ImageWriter.read(is, type, byteSizeOf(), getSource().getLocation());
			if (image == null) {
				Log.LOGGER.error(messages[11] + getSourceRef().toString());
			}

			return image;
		} catch (OutOfMemoryError err) {
			Log.LOGGER.error(messages[2] + String.valueOf(this));
			unload(false);
			throw new IOException(messages[1], err);
		} catch (Exception err) {
			Log.LOGGER.error(messages[12] + String.valueOf(this));
			Log.LOGGER.error(Log.stackTrace(err));
			unload(false);
			throw new IOException(messages[9], err);
		}
	}

	@Override
	public boolean isValid() {
		return getSourceRef().isValid();
	}

	@Override
	public boolean validate(boolean doIo) {
		if (doIo) {
			// With doIo set, a still pending load is only noted at debug level; the answer always
			// comes from the entry.
			if (worker.isPending(getSourceRef())) {
				Log.LOGGER.debug(messages[3]);
			}
		}

		return getEntry().validate(doIo);
	}

	@Override
	public SourceType getSourceType() {
		return getEntry().getSourceType();
	}

	@Override
	public Path getFilePath() {
		// Only FILE sources give a path, by casting the entry's source key to Path; every other
		// type gives null.
		return getSourceType() == SourceType.FILE ? CollectionUtil.cast(getEntry().getSource().getKey(), Path.class) : null;
	}

	@Override
	public long getByteSize(boolean useCached) {
		if (!isLoaded()) {
			return 0;
		}

		BufferedImage img = getCached();
		DataBuffer buffer = img.getRaster().getDataBuffer();
		// Elements times bits per element over 8. For example, a 100×100 TYPE_INT_RGB raster has
		// 10000 ints of 32 bits, giving 10000*32/8 = 40000 bytes; long arithmetic keeps large
		// rasters from overflowing int.
		return ((long)buffer.getSize() * (long)DataBuffer.getDataTypeSize(buffer.getDataType()) / 8l);
	}

	@Override
	protected <G> boolean isSameSource(CacheEvent<G> evt) {
		// Equality of the source references decides; the ImageRequest wrappers themselves are not
		// compared.
		if (evt instanceof SourceImage) {
			return getSourceRef().equals(((SourceImage) evt).getSourceRef());
		}
		return false;
	}

	@Override
	protected void releaseEntry() {
		Resource ent = peekEntry();
		if (ent != null) {
			ent.release((Filter<ContentSource>) this);
		}
	}

	@Override
	public String toString() {
		return String.format(messages[7], super.toString(), getSource().toString());
	}

	@Override
	public int getWidth() {
		if (getCached() != null) {
			return getCached().getWidth();
		}

		if (this.size != null) {
			return size.width;
		}

		try {
			ContentSource cs = getEntry().filter((Filter<ContentSource>) this).getContent();
			if (cs == null) {
				return 0;
			}
			ImageFormat type = ImageFormat.of(getEntry().getMeta());
			// A header read failing with IOException or NullPointerException is logged and yields
			// 0. A zero width is still stored, so later calls return 0 from size without reading
			// again.
			this.size = ImageWriter.readSize(cs.openHeaderStream(), type);
			if (size.width != 0) {
				return this.size.width;
			}
		} catch (IOException | NullPointerException err) {
			Log.LOGGER.debug(messages[8] + toString());
			Log.LOGGER.debug(Log.stackTrace(err));
		}

		Log.LOGGER.debug(messages[5] + toString());

		return 0;
	}

	@Override
	public int getHeight() {
		if (getCached() != null) {
			return getCached().getHeight();
		}

		if (this.size != null) {
			return this.size.height;
		}

		// Same order as getWidth, but the header stream is closed by try-with-resources, and null
		// content skips the read and returns 0.
		ContentSource cs = getEntry().filter((Filter<ContentSource>) this).getContent();
		if (cs != null) {
			try (InputStream is = cs.openHeaderStream()) {
				ImageFormat type = ImageFormat.of(getEntry().getMeta());
				this.size = ImageWriter.readSize(is, type);
				if (this.size.height != 0)
					return this.size.height;
			} catch (NullPointerException | IOException err) {
				Log.LOGGER.debug(messages[6] + toString());
				Log.LOGGER.debug(Log.stackTrace(err));
			}
		}

		Log.LOGGER.debug(messages[4]);

		return 0;
	}

	@Override
	public boolean matchesSource(CacheEvent<? extends ContentSource> evt) {
		// True only for an active event and a non-null argument whose source equals this object's
		// source reference rather than its ImageRequest.
		if (!isActive() || evt == null) {
			return false;
		}

		if (!evt.getSource().equals(getSourceRef())) {
			return false;
		}

		return true;
	}

	/**
	 * Fourteen messages, indexed by the log calls, the exception texts and the toString format
	 * above.
	 */
	private static final String[] messages;
	static {
		String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0016';
		int pos = -1;
		if (data.isEmpty()) messages = decoded; // the table is empty: the strings stay unset
		else outer:
		while (true) {
			int key = 43;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int index = 0;
				int end = chars.length;
				int currentKey = key;
				boolean check = chars.length > 1;
				while (true) {
					if (check) {
						if (end <= index) {
							String value = new String(chars).intern();
							// Mode -1 handles strings from the first data table, continuing while
							// data remains. Once it runs out, data, key and chunk length are
							// swapped for the second table, and in mode 0 running out ends the
							// whole loop.
							switch (currentMode) {
								case 0:
									decoded[count++] = value;
									if ((pos += chunkLength) < dataLength) {
										chunkLength = data.charAt(pos);
										break;
									}
									messages = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((pos += chunkLength) < dataLength) {
										chunkLength = data.charAt(pos);
										continue outer;
									}
									data = "";
									dataLength = "".length();
									chunkLength = '\u001f';
									pos = -1;
									break;
							}
							key = 31;
							pos++;
							chunk = data.substring(pos, pos + chunkLength);
							mode = 0;
							break;
						}
						check = false;
						continue;
					}
					int mask = currentKey;
					int at = index;
					while (true) {
						int salt;
						switch (index % 7) {
							case 0:
								salt = 67;
								break;
							case 1:
								salt = 119;
								break;
							case 2:
								salt = 26;
								break;
							case 3:
								salt = 34;
								break;
							case 4:
								salt = 63;
								break;
							case 5:
								salt = 113;
								break;
							default:
								salt = 74;
								break;
						}
						// Characters are XORed with the current key and a salt picked by position
						// modulo 7, one per pass while the key is nonzero.
						chars[at] = (char) (chars[at] ^ (mask ^ salt));
						index++;
						if (currentKey != 0) {
							check = true;
							break;
						}
						mask = currentKey;
						at = currentKey;
					}
				}
			}
		}
	}
}
