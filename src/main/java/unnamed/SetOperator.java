package unnamed;

/** How several selection volumes combine. */
public enum SetOperator {
	UNION, INTERSECTION;

	/** Combines two memberships with this operator. */
	public boolean apply(boolean a, boolean b) {
		// Any value but UNION combines as an intersection.
		return this == UNION ? a || b : a && b;
	}
}
