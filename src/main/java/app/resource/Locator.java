package app.resource;

import java.nio.file.Path;
import java.nio.file.Paths;

import unnamed.Log;

/**
 * Finds the {@link Resource} that a key names: a path under a folder, an entry of an archive, an image of a scan.
 *
 * @param <K> the type of key
 */
public interface Locator<K> {

	/** Finds a resource of the application package by its name. */
	Locator<String> BY_NAME = new Locator<String>() {
		@Override
		public Resource load(final ImageFactory manager, final String name, final Object... parameters) {
			// The name is resolved as a path inside the application package; a name not found
			// there gives a FAILED resource.
			return StreamKind.APP_PACKAGE.load(manager, Paths.get(name), parameters);
		}

		@Override
		public String toString() {
			return "BY_NAME";
		}
	};

	/**
	 * Stands for a failed look-up: the key is the message telling why, which is logged; the resource it gives is
	 * empty.
	 */
	Locator<String> FAILED = new Locator<String>() {
		@Override
		public Resource load(final ImageFactory manager, final String message, final Object... parameters) {
			// Logged on every load, so each failed look-up shows once for each call.
			Log.LOGGER.error(message);
			return new EmptyResource(manager, message);
		}

		@Override
		public String toString() {
			return "FAILED";
		}
	};

	/**
	 * Gives the resource for {@code key}.
	 *
	 * @param manager the factory that caches what is loaded
	 * @param parameters extra arguments the locator may use
	 */
	Resource load(ImageFactory manager, K key, Object... parameters);

	/** Gives the resource for {@code key}, loaded in {@code context}. */
	default Resource open(final LoadContext context, final K key) {
		// Opening passes no extra parameters to load.
		return load(context.getFactory(), key);
	}

	/** The folder this locator resolves keys against, or null when it has none. */
	default Path getPath() {
		// A locator without a folder keeps this null.
		return null;
	}
}
