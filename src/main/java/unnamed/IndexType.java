package unnamed;

/** The kind of index a settings object keeps over its points. */
public enum IndexType {
	/**
	 * NONE means the settings keep no index over their points.
	 */
	NONE, SPATIALINDEX
}
