package unnamed;

/**
 * Number comparisons of the fitting code: whether a radius is within a tolerance, whether two radii agree
 * within a fraction of their size, whether two values are equal up to rounding.
 */
public final class Stats {

	/** Relative difference below which two values count as equal. */
	static final double EPSILON = 1e-6;

	private Stats() {
	}

	/** @return whether the value does not exceed the threshold (a valid radius is at most the tolerance) */
	public static boolean withinTolerance(double value, double tolerance) {
		return Math.abs(value) <= tolerance;
	}

	/**
	 * @param fraction allowed difference as a fraction of the larger of the two values
	 * @return whether the two values differ by no more than that fraction
	 */
	public static boolean withinTolerance(double value, double reference, double fraction) {
		return Math.abs(value - reference) <= fraction * Math.max(Math.abs(value), Math.abs(reference));
	}

	/** @return whether the two values are equal up to rounding */
	public static boolean approxEqual(double a, double b) {
		return a == b || withinTolerance(a, b, EPSILON);
	}
}
