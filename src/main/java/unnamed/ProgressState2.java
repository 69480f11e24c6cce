package unnamed;

/** The stage a background computation reports to its listeners. */
public enum ProgressState2 {
	STARTED, ON_GOING, RESULT_UPDATED, FINISHED, CANCELLED
}
