package app.resource;

import java.nio.file.Path;
import java.util.Objects;

import annotations.NotNull;
import unnamed.Candidate;
import unnamed.CollectionUtil;
import unnamed.Filter4;
import unnamed.ImageFormat;
import unnamed.ImageRequest;
import unnamed.ProviderLoader;

/**
 * A locator for images, resolved by request under a single root path.
 */
@Deprecated
public class ImageLocator implements Locator<ImageRequest> {

	private static final String[] STRINGS;

	static {
		// Strings are packed as length-prefixed parts in two blocks, each masked with its own key.
		final String[] strings = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = 'J';
		int offset = -1;
		int key = 73;
		boolean lastBlock = false;
		while (true) {
			offset++;
			if (packed.isEmpty()) break; // the table is empty: the strings stay unset
			final char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			int position = 0;
			do {
				final int mask;
				switch (position % 7) {
				case 0:
					mask = 85;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 1;
					break;
				case 3:
					mask = 59;
					break;
				case 4:
					mask = 23;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 4;
					break;
				}
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			} while (position < chars.length);
			strings[count++] = new String(chars).intern();
			offset += partLength;
			if (offset < packedLength) {
				partLength = packed.charAt(offset);
			} else if (lastBlock) {
				break;
			} else {
				packed = "";
				packedLength = packed.length();
				partLength = '2';
				offset = -1;
				key = 23;
				lastBlock = true;
			}
		}
		STRINGS = strings;
	}

	/** The kind of images to provide. */
	@NotNull
	private final Filter4 store;

	/** The root to resolve all identifiers. */
	@NotNull
	private final Path root;

	public ImageLocator(@NotNull final Filter4 store, @NotNull final Path root) {
		this.store = Objects.requireNonNull(store, STRINGS[6]);
		this.root = Objects.requireNonNull(root, STRINGS[4]);
	}

	/**
	 * @return The provider of the kind of images. Must not be null.
	 */
	@NotNull
	protected Candidate getProvider() {
		return store.getCandidate();
	}

	public Resource loadWith(final ImageFactory manager, final ImageSource<ImageRequest> source,
			final Object... parameters) {
		if (source instanceof ProviderLoader) {
			final ProviderLoader supplier = (ProviderLoader) source;
			if (supplier.getCandidate() != getProvider()) {
				return Locator.FAILED.load(manager, STRINGS[3]);
			}
			return load(manager, supplier.getRequest(), parameters);
		}
		return Locator.FAILED.load(manager, STRINGS[5]);
	}

	@Override
	public Resource load(final ImageFactory manager, final ImageRequest request, final Object... parameters) {
		Path path = resolvePath(request);
		if (path == null) {
			return Locator.FAILED.load(manager, STRINGS[1] + request);
		}

		for (final ImageFormat type : ImageFormat.LOC_IMAGE_TYPES) {
			final Resource resource = StreamKind.GENERIC.load(manager, type.resolve(path, false), parameters);
			if (resource.isPresent()) {
				return resource;
			}
		}

		return Locator.FAILED.load(manager,
				CollectionUtil.format(STRINGS[0], new Object[] { getProvider().getName(), request, path }));
	}

	/**
	 * Resolves the path of {@code request} against the root, using the provider's layout.
	 */
	private Path resolvePath(final ImageRequest request) {
		final String id = getProvider().getLayout().pathOf(request);
		return root.resolve(id);
	}

	@Override
	public String toString() {
		return String.format(STRINGS[2], getProvider().getName(), getPath());
	}

	@NotNull
	@Override
	public Path getPath() {
		return root;
	}

}
