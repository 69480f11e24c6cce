package unnamed;

/**
 * A task of the shared scheduler ({@link PickDispatcher}): it runs once its delay has passed. The
 * tolerance lets it run that much early, so that tasks due close together run in one pass.
 * Rescheduling pushes the run back (a debounce).
 */
public class ScheduledTask {

	public final Runnable task;
	public volatile long nextRunNanos;
	private volatile long toleranceNanos;

	/**
	 * @param delayNanos time until the run, in nanoseconds
	 * @param toleranceNanos how much earlier the task may run, in nanoseconds
	 */
	public ScheduledTask(Runnable task, long delayNanos, long toleranceNanos) {
		this.task = task;
		reschedule(delayNanos, toleranceNanos);
	}

	/** Sets the run to the delay from now. */
	public void reschedule(long delayNanos, long toleranceNanos) {
		// A negative delay counts as 0, so the task is due at once.
		this.nextRunNanos = System.nanoTime() + Math.max(0L, delayNanos);
		this.toleranceNanos = Math.max(0L, toleranceNanos);
	}

	/** @return whether the task is due at the time (a System.nanoTime() value) */
	public boolean isDue(long nowNanos) {
		// Compared by difference so that a wrapping nanoTime value still orders right. Run at 1000
		// with tolerance 200 is due from 800 on.
		return nowNanos - (nextRunNanos - toleranceNanos) >= 0;
	}

	/** @return whether the task stays scheduled after it ran; a plain task runs once */
	public boolean keepAfterRun() {
		// A task that repeats overrides this to return true.
		return false;
	}
}
