package unnamed;

/**
 * A change of a background job, as {@link JobScheduler#notifyListeners} hands it to its {@link TaskListener}s: the
 * job's state at that moment and when it changed.
 */
public class Job {
	private final BaseJob baseJob;
	/**
	 * Stamped when the Job is made, not when the job itself changed state.
	 */
	private final long time = System.currentTimeMillis();

	public Job(BaseJob baseJob) {
		this.baseJob = baseJob;
	}

	public BaseJob getBaseJob() {
		return baseJob;
	}

	/** @return when the change happened (milliseconds since the epoch) */
	public long getTime() {
		return time;
	}

	@Override
	public String toString() {
		// A null job gives "null".
		return String.valueOf(baseJob);
	}
}
