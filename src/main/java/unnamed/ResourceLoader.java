package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import annotations.NotNull;
import app.resource.ImageFactory;
import app.resource.Resource;

/**
 * Reads data of type {@code D} by keys of type {@code K} from one store (an archive, a folder), as a stream on
 * the executor of its {@link LoaderSettings}, and makes the {@link Resource} for a key.
 */
public abstract class ResourceLoader<K, D> {

	@NotNull
	protected final LoaderSettings settings;

	@NotNull
	private final Class<K> keyType;

	@NotNull
	private final Class<D> dataType;

	protected ResourceLoader(@NotNull final LoaderSettings settings, @NotNull final Class<K> keyType,
			@NotNull final Class<D> dataType) {
		this.settings = settings;
		this.keyType = keyType;
		this.dataType = dataType;
	}

	public Class<K> getKeyType() {
		return keyType;
	}

	public Class<D> getDataType() {
		return dataType;
	}

	/** Makes the resource that reads {@code key}. */
	public abstract Resource createFetcher(ImageFactory img, K key, Object... args);

	/** Whether the store holds {@code key}. */
	public abstract boolean contains(K key);

	/** Opens the data of {@code key}. */
	@NotNull
	protected abstract D openStream(K key) throws IOException;

	/** Tells {@code key} and the store, for messages. */
	@NotNull
	protected abstract String describe(@NotNull K key);

	/** The resource for {@code key} (see {@link #createFetcher}). */
	public Resource load(final ImageFactory manager, final K key, final Object... parameters) {
		// The extra arguments go to createFetcher unchanged.
		return createFetcher(manager, key, parameters);
	}

	/**
	 * Reads the data of {@code key} on the settings' executor and waits for it (no longer than their timeout).
	 *
	 * @throws FileNotFoundException when the store doesn't hold the key
	 */
	public D load(final K key) throws InterruptedException, ExecutionException, IOException {
		// The key is checked before anything is scheduled, so a missing key fails at once with its
		// description and never uses the executor.
		if (!contains(key)) {
			throw new FileNotFoundException(describe(key));
		}
		final CompletableFuture<D> future = CompletableFuture.supplyAsync(() -> {
			try {
				return openStream(key);
			} catch (final IOException e) {
				// A Supplier cannot throw a checked exception, so the IOException is wrapped here
				// and unwrapped below.
				throw new UncheckedIOException(e);
			}
		}, settings.getExecutor());
		try {
			// A timeout of zero or less means waiting without limit.
			return settings.getTimeoutMillis() > 0 ? future.get(settings.getTimeoutMillis(), TimeUnit.MILLISECONDS)
					: future.get();
		} catch (final TimeoutException e) {
			// A timeout becomes an IOException naming the key, with the TimeoutException as its
			// cause.
			future.cancel(true);
			throw new IOException(describe(key), e);
		} catch (final ExecutionException e) {
			if (e.getCause() instanceof UncheckedIOException) {
				// openStream's own IOException is rethrown as it is, so callers see its exact
				// type, for example FileNotFoundException.
				throw ((UncheckedIOException) e.getCause()).getCause();
			}
			// Other failures of openStream, such as runtime exceptions, stay wrapped in the
			// ExecutionException.
			throw e;
		}
	}

	@Override
	public String toString() {
		// Gives the simple class name; the store is not part of it.
		return getClass().getSimpleName();
	}
}
