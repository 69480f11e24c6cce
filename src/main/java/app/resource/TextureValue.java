/*
 * Turns an image held by a CacheFuture into a Java 3D texture and hands each Canvas3D its own copy
 * of it. The constructor loads the image request through the loader and registers this value with
 * the returned future; loading fetches the image and converts it, and replacing the texture drops
 * every per-canvas copy so the next request clones the new one. Locking, refresh, size, kind and
 * source all go through the future. Static helpers build the default, placeholder, empty and
 * file-based textures through ImageFactory.
 */
package app.resource;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Texture;

import annotations.NotNull;
import unnamed.ImageWriter;
import unnamed.Log;

public class TextureValue extends CacheEvent<Texture> implements Filter<BufferedImage> {
	public static BufferedImage image = null;

	@Override
	public TextureValue register(Filter<? super Texture> filter) {
		var text = super.register(filter);
		// The superclass returns its own type; the cast lets callers chain on a TextureValue.
		return (TextureValue) text;
	}

	protected static TextureValue of(Loader2 loader2, @NotNull TextureKey key) {
		return new TextureValue(Objects.requireNonNull(key, messages[0x1]),
				loader2);
	}

	private TextureValue(TextureKey key, Loader2 loader2) {
		super(Texture.class, loader2);
		// The future must be non-null because every later call forwards to it without a check.
		delegate = Objects.requireNonNull(loader2.load(key.request));
		getDelegate().register(this);
	}

	@NotNull
	private final CacheFuture delegate;
	/**
	 * One texture copy per canvas, cleared whenever the underlying texture object changes.
	 */
	private final Map<Canvas3D, Texture> textures = Collections.synchronizedMap(new HashMap<>());

	public Texture getForCanvas(Canvas3D canvas) {
		if (!isReady())
			return null;
		// The synchronized map runs computeIfAbsent under its lock, so two threads asking for one
		// canvas get the same copy; a null copy is not stored, so the next call tries again.
		var result = textures.computeIfAbsent(canvas, c -> copyTexture());
		return result;
	}

	@Override
	protected void setValue(Texture tx) {
		var old = getValue();
		super.setValue(tx);
		// Compared by identity: setting the same texture object again keeps the existing copies.
		if (old != tx)
			textures.clear();
	}

	private Texture copyTexture() {
		var image0 = getValue();
		if (image0 == null) {
			Log.logger.debug(messages[0x2]);
			return null;
		}
		// The clone is made without forcing a duplicate, and the boundary modes and filters are
		// then set from the original so the copy samples the image the same way.
		var image = (Texture) (Object) image0.
				cloneNodeComponent(false);
		image.setBoundaryModeS(image0.getBoundaryModeS());
		image.setBoundaryModeT(image0.getBoundaryModeT());
		image.setMagFilter(image0.getMagFilter());
		image.setMinFilter(image0.getMinFilter());
		return image;
	}

	@Override
	public synchronized void setLocked(boolean locked) {
		// The future is locked first, then this value.
		if (getDelegate() != null)
			getDelegate().setLocked(locked);
		super.setLocked(locked);
	}

	@Override
	protected <T> boolean equalsValue(CacheEvent<T> o) {
		if (!(o instanceof TextureValue))
			return false;
		TextureValue x = (TextureValue) o;
		// With no future to compare, only the same object is equal.
		if (getDelegate() == null)
			return this == x;
		return getDelegate().equalsValue(x.getDelegate());
	}

	@Override
	public long size(boolean inMemory) {
		// Reports 0 for the in-memory size; otherwise the future's stored size is returned.
		if (inMemory)
			return 0;
		return getDelegate().size(false);
	}

	@NotNull
	public CacheFuture getDelegate() {
		return delegate;
	}

	@Override
	public boolean refresh(boolean force) {
		return getDelegate().reload(force);
	}

	@Override
	protected Texture loadValue() throws IOException {
		// Registers again with the future before fetching, then converts the fetched image into a
		// texture.
		return
				ImageWriter.toTexture(getDelegate().register(this).fetch());
	}

	@Override
	protected void unregister() {
		// Stops listening to the future; the future itself is left as it is.
		getDelegate().removeListener(this);
	}

	@Override
	public String toString() {
		return messages[0x0] + super.toString() + messages[0x3] + String.valueOf(getDelegate());
	}

	@NotNull
	public static TextureValue getInstance() {
		var m = DefaultTexture.defaultTexture;
		return m;
	}

	@NotNull
	public static Texture getTexture() {
		return getInstance().getOrLoad();
	}

	public static TextureValue create() {
		var t = app.resource.ImageFactory.INSTANCE;
		// Builds a texture from a placeholder future rather than a real image.
		var pp = CacheFuture.placeholder();
		var m = t.getTexture(pp);
		return m;
	}

	public static Texture createTexture() {
		var loc = create();
		// Loads the placeholder texture at once, if it is not loaded yet.
		return loc.getOrLoad();
	}

	/** The texture of no image: it never loads, so what binds it shows no texture. */
	public static TextureValue empty() {
		return ImageFactory.INSTANCE.getTexture(TextureKey.of(ImageRequest.ofSource(FallbackSource.FALLBACK)));
	}

	/** The size of the loaded texture in pixels; 0 x 0 while none is loaded. */
	public Dimension getSize() {
		final Texture texture = getValue();
		return texture == null ? new Dimension() : new Dimension(texture.getWidth(), texture.getHeight());
	}

	public long getDataSize() {
		// Reports the future's data size, which may differ from size(false).
		return getDelegate().dataSize();
	}

	@Override
	public boolean accepts(CacheEvent<? extends BufferedImage> o) {
		// Image events are accepted only while this value is valid.
		return isValid();
	}

	@Override
	public TextureKey getSource() {
		return TextureKey.of(getDelegate().getSource());
	}

	@Override
	public SourceType kind() {
		return getDelegate().kind();
	}

	private static final String messages[];
	// decodes the packed message strings
	static {
		String[] tmp0 = new String[4];
		int idx0 = 0;
		String text = "";
		char len = 8;
		int key = 126;
		boolean second = false;
		for (int pos = -1; !text.isEmpty();) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = text.substring(pos, pos + len).toCharArray();
			int t = 0;
			do {
				int m;
				switch (t % 7) {
				case 0:
					m = 30;
					break;
				case 1:
					m = 17;
					break;
				case 2:
					m = 34;
					break;
				case 3:
					m = 117;
					break;
				case 4:
					m = 17;
					break;
				case 5:
					m = 69;
					break;
				default:
					m = 108;
				}
				chars[t] = (char) (chars[t] ^ (key ^ m));
				t++;
			} while (t < chars.length);
			tmp0[idx0++] = new String(chars).intern();
			if ((pos += len) < text.length()) {
				len = text.charAt(pos);
				continue;
			}
			if (second)
				break;
			text = "";
			len = 22;
			pos = -1;
			key = 105;
			second = true;
		}
		messages = tmp0;
	}
	public static TextureValue fromFile(@NotNull Path file, Path basePath) {
		TextureKey r=null;
		if (basePath != null) {
			// With a base path the file is read through a ZipEntryLoader keyed by that base;
			// without one it becomes a GENERIC stream key for the file path.
			r = TextureKey.of(new ZipEntryLoader(file), basePath);
		} else
			r = TextureKey.of(StreamKind.GENERIC, file);
		return ImageFactory.INSTANCE.getTexture(r);
	}
}
