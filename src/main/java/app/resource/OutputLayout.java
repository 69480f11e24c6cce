package app.resource;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Two things go by this name. The constants are the layouts of a stitching run's output
 * ({@code StitchJob}): one stitched image, a folder of images, or a stitched UHD folder.
 * An instance made from a path and a stream is the content of a zip entry as it is read
 * ({@link FilteredSource}), with the path of the entry it comes from.
 */
public class OutputLayout extends FilterInputStream {

	public static final OutputLayout SINGLE_IMAGE = new OutputLayout("SINGLE_IMAGE");
	public static final OutputLayout FOLDER = new OutputLayout("FOLDER");
	public static final OutputLayout STITCHED_UHD_FOLDER = new OutputLayout("STITCHED_UHD_FOLDER");

	private final String name;
	private final Path path;

	private OutputLayout(String name) {
		// A layout constant wraps an empty stream, so reading from it gives end of stream at once.
		super(new ByteArrayInputStream(new byte[0]));
		this.name = name;
		this.path = null;
	}

	public OutputLayout(Path path, InputStream content) {
		super(content);
		// Only the last element of the path is kept as the name, e.g. a/b/c.png gives c.png.
		this.name = path != null ? path.getFileName().toString() : "";
		this.path = path;
	}

	/** @return the layout's name (for the stitching program's command line), or the entry's file name */
	public String name() {
		return name;
	}

	/** @return the path of the entry the content comes from, null for a layout */
	public Path getPath() {
		return path;
	}

	@Override
	public String toString() {
		// For example, SINGLE_IMAGE gives single_image; the root locale keeps the result the same
		// whatever the default locale is.
		return name.toLowerCase(Locale.ROOT);
	}
}
