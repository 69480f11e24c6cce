package app.resource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import unnamed.AppInfo;

/** The content of a resource that is missing or empty: no bytes. */
class EmptyContentSource implements ContentSource {

	@Override
	public InputStream openContent() {
		// A new stream on each call, so readers never share a position; it is at its end at once.
		return new ByteArrayInputStream(EmptyResource.EMPTY_BYTES);
	}

	@Override
	public AppInfo getMeta() {
		return AppInfo.EMPTY;
	}
}
