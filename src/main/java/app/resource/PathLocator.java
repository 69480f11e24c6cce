package app.resource;

import java.nio.file.Path;

import unnamed.CollectionUtil;
import unnamed.Log;

/**
 * Provides {@link Resource}s for paths resolved against a root directory.
 */
public class PathLocator implements Locator<Path> {

	/** The stream kind handed to every provided resource. */
	private final StreamKind store;

	/** The root against which requested paths are resolved. */
	final Path root;
	private static final String WARN_FORMAT;

	static {
		// Each character is masked with a fixed key and a repeating table of seven values.
		final char[] chars = "".toCharArray();
		int position = 0;
		while (position < chars.length) { // the table may be empty: the string stays empty
			final int mask;
			switch (position % 7) {
			case 0:
				mask = 9;
				break;
			case 1:
				mask = 111;
				break;
			case 2:
				mask = 30;
				break;
			case 3:
				mask = 18;
				break;
			case 4:
				mask = 33;
				break;
			case 5:
				mask = 20;
				break;
			default:
				mask = 53;
				break;
			}
			chars[position] = (char) (chars[position] ^ (126 ^ mask));
			position++;
		}
		WARN_FORMAT = new String(chars).intern();
	}

	public PathLocator(final StreamKind store, final Path root) {
		this.store = store;
		this.root = root;
	}

	@Override
	public Resource load(final ImageFactory manager, final Path input, final Object... parameters) {
		if (!CollectionUtil.isEmpty(parameters)) {
			Log.LOGGER.warn(WARN_FORMAT, store, input, parameters);
		}
		return new FileResource(root.resolve(input), store, input, manager);
	}

}
