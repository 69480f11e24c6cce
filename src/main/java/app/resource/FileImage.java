/*
 * Builds and caches a ClBuffers for one CachedShape, loaded on ImageFactory.WORKER. Two events
 * count as the same source only when both are FileImage and their shapes are equal. Validity is
 * whether the shape's file exists on disk. Byte size and resource release both go through the
 * cached buffers, when present.
 */
package app.resource;

import annotations.NotNull;

import unnamed.CachedShape;

public class FileImage extends CacheEvent<ClBuffers> {

	@NotNull
	private final CachedShape file;

	/**
	 * Fixes the payload type to ClBuffers; the factory method of() uses this constructor.
	 */
	protected FileImage(CachedShape file) {
		this(ClBuffers.class, file);
	}

	protected FileImage(Class<ClBuffers> type, CachedShape file) {
		super(type, ImageFactory.WORKER);
		this.file = file;
	}

	public static FileImage of(CachedShape file) {
		return new FileImage(file);
	}

	@Override
	protected ClBuffers loadImage() {
		// A new ClBuffers is created for the shape on each call.
		return new ClBuffers(file);
	}

	@Override
	protected <G> boolean isSameSource(CacheEvent<G> evt) {
		// Any other CacheEvent subclass is a different source, even a SourceImage pointing at the
		// same path.
		if (evt instanceof FileImage) {
			return file.equals(((FileImage)evt).file);
		}

		return false;
	}

	@Override
	public long getByteSize(boolean useCached) {
		// Reports zero while nothing is cached, so an unloaded event adds nothing to size totals;
		// useCached is passed through unchanged.
		if (getCached() == null)
			return 0;
		return getCached().byteSize(useCached);
	}

	@Override
	public String toString() {
		return messages[0] + super.toString() + messages[1] + file.getFile();
	}

	@Override
	public boolean validate(boolean doIO) {
		// The doIO flag is ignored: every call checks the file system by turning the shape's path
		// into a File.
		return file.getFile().toFile().exists();
	}

	@Override
	public SourceType getSourceType() {
		return SourceType.FILE;
	}

	@Override
	public Object getSource() {
		return file.getFile();
	}

	@Override
	void releaseResources() {
		// Frees the cached buffers before the superclass cleanup; the null check covers an event
		// that was never loaded.
		ClBuffers buffers = getCached();
		if (buffers != null)
			buffers.releaseBuffers();
		super.releaseResources();
	}

	/**
	 * The two strings toString places before the superclass text and before the file path.
	 */
	private static final String[] messages;
	static {
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0011';
		int pos = -1;
		outer:
		while (true) {
			pos++;
			if (data.isEmpty()) { messages = decoded; break; } // the table is empty: the strings stay unset
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			int end = chars.length;
			int key = 74;
			boolean check = chars.length > 1;
			while (true) {
				if (!check) {
					int mask = key;
					int at = index;
					while (true) {
						int salt;
						switch (index % 7) {
							case 0:
								salt = 113;
								break;
							case 1:
								salt = 113;
								break;
							case 2:
								salt = 106;
								break;
							case 3:
								salt = 68;
								break;
							case 4:
								salt = 7;
								break;
							case 5:
								salt = 37;
								break;
							default:
								salt = 81;
								break;
						}
						// Each character is XORed with the key and a salt chosen by its position
						// modulo 7; because key is nonzero, the inner loop handles one character
						// per pass.
						chars[at] = (char) (chars[at] ^ (mask ^ salt));
						index++;
						if (key != 0) {
							break;
						}
						mask = key;
						at = key;
					}
					check = true;
					continue;
				}
				if (end <= index) {
					decoded[count++] = new String(chars).intern();
					// Moves past the stored chunk; the character found there gives the next
					// chunk's length, and reaching the end of the data finishes the table.
					if ((pos += chunkLength) < dataLength) {
						chunkLength = data.charAt(pos);
						break;
					}
					messages = decoded;
					break outer;
				}
				check = false;
			}
		}
	}
}
