package unnamed;

/** Told by {@link JobScheduler} of each change of a background job. */
public interface TaskListener {

	/**
	 * Empty by default, so a listener need not act on every change.
	 */
	default void onUpdate(Job job) {
	}
}
