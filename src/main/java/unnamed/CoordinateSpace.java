package unnamed;

/** The coordinates a marker's position is kept and shown in: its campaign's frame, or the world's. */
public enum CoordinateSpace {
	/**
	 * Positions relative to the marker's campaign; WORLD uses the world's own frame.
	 */
	LOCAL,
	WORLD;
}
