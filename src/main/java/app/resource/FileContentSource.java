package app.resource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import unnamed.AppInfo;

/** The content of a {@link FileResource}: the bytes of its file. */
class FileContentSource implements ContentSource {

	final FileResource source;

	FileContentSource(final FileResource source) {
		this.source = source;
	}

	@Override
	public InputStream openContent() throws IOException {
		// Opens the file anew on each call, and the caller closes the stream. A missing file
		// throws an IOException.
		return Files.newInputStream(source.getFilePath());
	}

	@Override
	public AppInfo getMeta() {
		return source.getFileInfo();
	}
}
