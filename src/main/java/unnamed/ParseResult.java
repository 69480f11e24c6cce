package unnamed;

/** How parsing or evaluating a part of a rule ended. */
public enum ParseResult {
	/**
	 * The only two outcomes.
	 */
	SUCCESS,
	FAILURE
}
