package unnamed;

/** The spacing rules a route layout keeps between the segments it places, and whether it gathers statistics on them. */
public class ConstraintSet {

	private boolean collectStats;
	private double minSpacing;
	private double maxSpacing;

	/** Sets the rules: gather statistics or not, and the smallest and largest spacing allowed. */
	public void configure(boolean collectStats, double minSpacing, double maxSpacing) {
		this.collectStats = collectStats;
		// The bounds may be given in either order. configure(true, 1.0, 0.05) keeps 0.05 to 1.0.
		this.minSpacing = Math.min(minSpacing, maxSpacing);
		this.maxSpacing = Math.max(minSpacing, maxSpacing);
	}

	public boolean isCollectingStats() {
		return collectStats;
	}

	/** Whether a spacing lies within the allowed range. */
	public boolean allows(double spacing) {
		// Both bounds are inclusive. Before configure both are 0, so only 0 passes. NaN never
		// passes.
		return spacing >= minSpacing && spacing <= maxSpacing;
	}
}
