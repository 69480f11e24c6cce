package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

/**
 * How a {@link ResourceLoader} reads its data: on which executor, and how long it waits for it.
 */
public final class LoaderSettings {

	/** Reads on the common pool and waits as long as it takes. */
	public static final LoaderSettings DEFAULT = new LoaderSettings(ForkJoinPool.commonPool(), 0);

	private final Executor executor;

	private final long timeoutMillis;

	/**
	 * @param timeoutMillis how long a load waits for its data, 0 for no limit
	 */
	public LoaderSettings(final Executor executor, final long timeoutMillis) {
		// Both values are kept as given; 0 for the timeout means no limit.
		this.executor = executor;
		this.timeoutMillis = timeoutMillis;
	}

	public Executor getExecutor() {
		return executor;
	}

	public long getTimeoutMillis() {
		return timeoutMillis;
	}
}
