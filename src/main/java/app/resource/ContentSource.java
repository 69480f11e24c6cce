package app.resource;

import java.io.IOException;
import java.io.InputStream;

import unnamed.AppInfo;

/**
 * A stream of raw data with associated metadata.
 */
public interface ContentSource extends StreamSource {

	/** Opens an input stream for the data. */
	InputStream openContent() throws IOException;

	/** Return relevant metadata for the data. */
	AppInfo getMeta();

	/**
	 * Opens an input stream for the data and lets the {@link #getMeta() metadata} wrap it.
	 */
	@Override
	default InputStream openStream() throws IOException {
		return getMeta().wrap(openContent());
	}

	/** Opens an input stream for reading the head of the data (the image size, say). */
	default InputStream openHeaderStream() throws IOException {
		return openStream();
	}

	/** Returns a source backed by the given bytes. */
	static ContentSource of(final byte[] bytes, final AppInfo meta) {
		return new ByteContentSource(bytes, meta);
	}

}
