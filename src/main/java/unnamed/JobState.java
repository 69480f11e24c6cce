package unnamed;

/** State of a level-of-detail run of {@link JobRunner}. */
public enum JobState { JOB_ALIVE, JOB_INTERRUPTED, JOB_CANCELLED }
