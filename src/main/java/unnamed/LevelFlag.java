package unnamed;

/** Whether a level (a horizontal cut of a scan) is used. */
public enum LevelFlag {
	/**
	 * DISABLED comes first, so its ordinal is 0.
	 */
	DISABLED,
	ENABLED
}
