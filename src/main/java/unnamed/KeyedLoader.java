package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;

import annotations.NotNull;

/**
 * Makes values by key on an executor; each request gives a {@link Holder} of the value to come.
 *
 * @param <K> the type of key
 * @param <V> the type of value
 */
public abstract class KeyedLoader<K, V> {

	@NotNull
	private final Executor executor;

	protected KeyedLoader(@NotNull final Executor executor) {
		this.executor = executor;
	}

	/** Makes the value of {@code key}. */
	protected abstract V load(K key) throws Exception;

	/** Starts making the value of {@code key}. */
	public Holder<V> request(final K key) {
		final CompletableFuture<V> future = CompletableFuture.supplyAsync(() -> {
			try {
				return load(key);
			} catch (final RuntimeException e) {
				// Unchecked exceptions pass as they are; supplyAsync wraps them in a
				// CompletionException itself.
				throw e;
			} catch (final Exception e) {
				// A checked exception can't leave the supplier, so it is wrapped; the future then
				// fails with it as the cause.
				throw new CompletionException(e);
			}
		}, executor);
		// The holder is named by the loader's simple class name, a space and the key.
		return new Holder<>(future, getClass().getSimpleName() + " " + key);
	}
}
