package app.resource;

import java.net.URL;
import java.nio.file.Path;

/**
 * Where a path is looked up: on the file system, or in the application package (the jar or class folder the
 * program runs from).
 */
public enum StreamKind implements Locator<Path> {

	/** A path on the file system. */
	GENERIC {
		@Override
		public Resource load(final ImageFactory manager, final Path key, final Object... parameters) {
			return new FileResource(key, this, key, manager);
		}
	},

	/** A path inside the application package. */
	APP_PACKAGE {
		@Override
		public Resource load(final ImageFactory manager, final Path key, final Object... parameters) {
			// Class path resource names always use '/', so a path written with backslashes still
			// finds its resource.
			final String name = key.toString().replace('\\', '/');
			// A leading slash makes the name absolute from the class path root, not relative to
			// this class's package.
			final URL url = StreamKind.class.getResource(name.startsWith("/") ? name : "/" + name);
			if (url == null) {
				return Locator.FAILED.load(manager, "no resource " + name + " in the application package");
			}
			return new UrlResource(url, key, manager);
		}
	};
}
