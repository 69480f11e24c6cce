package resource;

import java.nio.file.Path;

import app.resource.Location;
import app.resource.StreamKind;

/** Where a resource of the program is found: a path on the file system or in the application package. */
public class ResourceLocator extends Location<Path> {

	/**
	 * Private, so instances come only through of, which passes kind and path on unchanged.
	 */
	private ResourceLocator(final StreamKind kind, final Path path) {
		super(kind, path);
	}

	public static ResourceLocator of(final StreamKind kind, final Path path) {
		return new ResourceLocator(kind, path);
	}
}
