package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import annotations.NotNull;

/**
 * Holds a value that is being made elsewhere (by a {@link KeyedLoader}): it can be waited for, or cancelled.
 *
 * @param <T> the type of the value
 */
public class Holder<T> {

	@NotNull
	private final CompletableFuture<T> future;

	private final String description;

	public Holder(@NotNull final CompletableFuture<T> future, final String description) {
		this.future = future;
		this.description = description;
	}

	/** A holder of a value that is there already. */
	public static <T> Holder<T> of(final T value) {
		return new Holder<>(CompletableFuture.completedFuture(value), String.valueOf(value));
	}

	/**
	 * Waits for the value.
	 *
	 * @throws CancelledException when it was cancelled
	 * @throws ExecutionException when making it failed
	 */
	public T get() throws InterruptedException, ExecutionException {
		try {
			return future.get();
		} catch (final CancellationException e) {
			// CancelledException is not declared, so it must be unchecked. It replaces the
			// library's CancellationException and carries the description.
			throw new CancelledException(description + " was cancelled");
		}
	}

	/** The value if it is made already, else null (also when making it failed or was cancelled); nothing waits. */
	public T getNow() {
		// A cancelled future counts as completed exceptionally, so it also gives null here. join
		// cannot block once the future is done.
		return future.isDone() && !future.isCompletedExceptionally() ? future.join() : null;
	}

	public boolean isDone() {
		return future.isDone();
	}

	/** Cancels the making of the value; who waits for it gets a {@link CancelledException}. */
	public boolean cancel() {
		// For a CompletableFuture the interrupt flag has no effect: the work making the value
		// keeps running, and only the future is marked cancelled.
		return future.cancel(true);
	}

	@Override
	public String toString() {
		// Shows only whether it has finished; a failed or cancelled holder also reads "(done)".
		return description + (future.isDone() ? " (done)" : " (pending)");
	}
}
