package unnamed;

import java.util.concurrent.TimeUnit;

/** A task of the shared scheduler that runs once after a delay given in milliseconds. */
public class DelayedTask extends ScheduledTask {

	public DelayedTask(Runnable task, long delayMillis) {
		// The delay is handed on in nanoseconds, e.g. 250 ms becomes 250,000,000 ns.
		super(task, TimeUnit.MILLISECONDS.toNanos(delayMillis), 0L);
	}
}
