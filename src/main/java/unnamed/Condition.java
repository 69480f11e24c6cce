package unnamed;

/** A condition on an animated timeline node: while it is active the node is disabled. */
public interface Condition {

	/** Whether the condition holds at the time (in milliseconds of the timeline). */
	boolean isActiveAt(long time);
}
