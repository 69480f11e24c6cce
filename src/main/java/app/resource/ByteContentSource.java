package app.resource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.AppInfo;

/**
 * An implementation of a stream of data backed by a raw byte array.
 */
public class ByteContentSource implements ContentSource {

	private final byte[] data;
	private final AppInfo meta;

	ByteContentSource(final byte[] data, final AppInfo meta) {
		this.data = data;
		this.meta = meta;
	}

	@Override
	public InputStream openContent() throws IOException {
		return new ByteArrayInputStream(data);
	}

	@Override
	public AppInfo getMeta() {
		return meta;
	}

}
