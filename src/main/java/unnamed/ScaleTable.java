package unnamed;

/**
 * The sizes that the layout's cut and circle searches (LayoutBuilder) take from the radius (or height) of the
 * part they follow: the grid cell, the search box and slice, the step along the axis, the radius range a circle
 * may have, and the hit counts that tell an empty bin from a full one. All scale with the radius, bounded below
 * by the scan's point spacing (Config.minStep).
 */
public final class ScaleTable {

	/** Radii a search tries when the part's radius is not known. */
	private static final double[] STANDARD_RADII = {0.01, 0.025, 0.05, 0.1, 0.25, 0.5};

	/** How far (a fraction of the radius sought) a fitted circle's radius may lie from it. */
	private static final double RADIUS_TOLERANCE = 0.5;

	private ScaleTable() {
	}

	/**
	 * The side of one cell of the search grid: a quarter of the radius, so that the points of one cell (one circle fit)
	 * span enough of the wall's arc to tell its radius; that of the largest standard radius when it is not known.
	 */
	public static double cellSize(double radius) {
		// Example: radius 0.1 gives a cell of 0.025 unless minStep is larger. An unknown radius
		// gives 0.5 / 4 = 0.125.
		return Math.max(Config.minStep, known(radius) / 4);
	}

	/** The side of the square box a slice's circle is sought in: twice the diameter (the largest standard one if unknown). */
	public static double boxSize(double radius) {
		// Example: radius 0.1 gives 0.4, never less than four point spacings.
		return Math.max(4 * Config.minStep, 4 * known(radius));
	}

	/** The depth along the axis of one slice of points. */
	public static double sliceDepth(double radius) {
		// Unlike cellSize, -1 is not mapped to a standard radius here. Its absolute value is used,
		// giving 0.5 before the minStep floor.
		return Math.max(Config.minStep, Math.abs(radius) / 2);
	}

	/** How far one cut step searches along the axis. */
	public static double spacingFor(double radius) {
		// -1 is also taken by its absolute value here: a spacing of 4 unless minSpacing is larger.
		return Math.max(Config.minSpacing, 4 * Math.abs(radius));
	}

	/** The length of the window that must be empty (or full) to end a cut: half the radius, short of a cut step's end. */
	public static double maxExtent(double radius) {
		return Math.max(Config.minStep, Math.abs(radius) / 2);
	}

	/** The smallest radius a fitted circle may have; any of the standard radii when the radius is not known (-1). */
	public static double minRadius(double radius) {
		// An unknown radius takes the smallest standard one: 0.01 * 0.5 = 0.005. Radius 0.1 gives
		// 0.05.
		return (radius == -1.0 ? STANDARD_RADII[0] : Math.abs(radius)) * (1 - RADIUS_TOLERANCE);
	}

	/** The largest radius a fitted circle may have; any of the standard radii when the radius is not known (-1). */
	public static double maxRadius(double radius) {
		// An unknown radius takes the largest standard one: 0.5 * 1.5 = 0.75. With minRadius the
		// unknown range is 0.005..0.75.
		return known(radius) * (1 + RADIUS_TOLERANCE);
	}

	/**
	 * The depth, along the direction a part is sought in, of the box its points are taken from: the diameter (room for
	 * a chain of slices, {@link #sliceDepth}), whether it is sought from its center or ahead of a route's point; that
	 * of the largest standard radius when the radius is not known.
	 */
	public static double bandWidth(double radius, boolean useCenter) {
		// Example: radius 0.1 gives 0.2, and an unknown radius gives 1.0.
		return 2 * known(radius);
	}

	/** The radius around a point within which the points are traced. */
	public static double searchRadius(double radius) {
		return Config.scaleFactor * maxRadius(radius);
	}

	/** The radius a size is taken from: the largest standard radius when the radius is not known (-1). */
	private static double known(double radius) {
		// Only exactly -1 means unknown. Any other negative radius is taken by its absolute value.
		return radius == -1.0 ? STANDARD_RADII[STANDARD_RADII.length - 1] : Math.abs(radius);
	}

	/** The hit count of a bin below which it counts as empty. */
	public static double lowThreshold(double radius, double binSize) {
		// A radius of -1 counts as 1 here, through the absolute value in expectedHits.
		return Config.minFraction * expectedHits(radius, binSize);
	}

	/** The hit count of a bin above which it counts as full. */
	public static double highThreshold(double radius, double binSize) {
		return Config.bandFactor * expectedHits(radius, binSize);
	}

	/** The slice depths tried when the radius is not known. */
	public static double[] defaultLevels() {
		double[] depths = new double[STANDARD_RADII.length];
		for (int i = 0; i < depths.length; i++) {
			// Each depth comes from sliceDepth: 0.01 gives 0.005, then the minStep floor applies.
			depths[i] = sliceDepth(STANDARD_RADII[i]);
		}
		return depths;
	}

	/** The radii, growing from the part's own (the standard radii when it is not known), at which the boundary around a point is sought. */
	public static double[] levels(double radius) {
		if (radius == -1.0)
			return STANDARD_RADII.clone();
		double first = Math.abs(radius);
		// Example with a scaleFactor of 2 and radius 0.1: 0.1, 0.2, 0.4.
		return new double[] {first, first * Config.scaleFactor, first * Config.scaleFactor * Config.scaleFactor};
	}

	/** The points a bin of a full wall holds: the wall's area in the bin at the scan's point spacing. */
	private static double expectedHits(double radius, double binSize) {
		// The wall's circumference times the bin size, over the area one point covers. Radius 0.1,
		// bin 0.01 and minStep 0.001 give about 6283 points.
		return 2 * Math.PI * Math.abs(radius) * binSize / (Config.minStep * Config.minStep);
	}
}
