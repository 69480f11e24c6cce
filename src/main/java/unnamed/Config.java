package unnamed;

/**
 * Tuning settings of the point-cloud tools: tolerances, sampling steps, fit limits and the adaptive
 * progress curve. The numbers are static so that every tool reads the same values; the adaptive
 * sampling ones can be changed for a run and {@link #update()} recomputes what derives from them.
 * An instance holds the per-view switches (active, debug) and a free-form flag.
 */
public class Config {
	// ---------------------------------------------------------------- general tolerances
	public static final double EPSILON = 1e-9;
	/**
	 * The mutable, coarser counterpart of EPSILON. It can be changed for a run, while EPSILON
	 * stays fixed.
	 */
	public static double epsilon = 1e-6;
	public static final double TOLERANCE = 0.001;
	public static final double POINT_TOLERANCE = 1e-4;
	public static final double MIN_LENGTH = 1e-6;
	public static final double ANGLE_EPSILON = 1e-3;
	public static final double MIN_GAP = 1e-3;
	public static final double MIN_SIZE = 0.01;
	public static final double MARGIN = 0.1;
	public static final int DEFAULT_LIMIT = 1000;
	public static double minimum = 0.001;
	public static double minimumSize = 0.01;
	public static double minLength = 0.001;
	public static double minAngle = Math.toRadians(1.0);
	/**
	 * This holds a cosine, not an angle. Two unit directions count as aligned when their dot
	 * product is at least this value. For example, cos(10°) ≈ 0.985.
	 */
	public static double angleTolerance = Math.cos(Math.toRadians(10.0));
	public static double planeTolerance = 0.005;
	public static int planeIterations = 100;

	// ---------------------------------------------------------------- sampling (adaptive runs change these)
	public static double minStep = 0.005;
	public static double smallStep = 0.1;
	public static double scaleFactor = 1.5;
	/**
	 * sampleSpacing is initialised from minStep and this field, so both must stay declared above
	 * it. A static field read before its initializer has run still holds 0.
	 */
	public static int sampleCount = 3;
	/** Derived from minStep and sampleCount by {@link #update()}. */
	public static double sampleSpacing = minStep * sampleCount;
	public static int minSamples = 10;
	public static double minFraction = 0.05;
	public static double alignmentScale = 1.0;

	// ---------------------------------------------------------------- circles, chains and layouts
	public static final double CIRCLE_FIT_MODE = 0.01;
	/** Fewest points of a cell that the circle fit of a cluster map takes. */
	public static int circleFitMode = 10;
	public static int minChainCount = 3;
	public static double maxRadius = 2.0;
	public static double shellMargin = 0.05;
	public static double solverTolerance = 1e-4;
	public static boolean collectStats = false;
	public static double minSpacing = 0.05;
	public static double maxSpacing = 1.0;
	public static double outlineFactor = 1.2;
	public static int minLevels = 3;
	public static double bandFactor = 0.5;
	public static double probeStep = 0.02;
	public static int probeCount = 8;
	public static int minMembers = 3;
	/** The probe around a cylinder that a layout cut gathers its points in: this many times the cylinder's radius. */
	public static double radiusScale = 1.5;
	public static final int MIN_CLASS_SIZE = 5;
	public static final double MIN_CLASS_FRACTION = 0.05;

	// ---------------------------------------------------------------- progress curve of the solver
	public static double curveStart = 0.5;
	public static double curveEnd = 5.0;
	public static double curveStartValue = 0.1;
	public static double curveEndValue = 1.0;
	public static double defaultWeight = 1.0;

	/** The settings as they are when the program starts. */
	public static final Config DEFAULT = new Config();
	/**
	 * This is the same object as DEFAULT, not a copy, so a change through either name shows in
	 * both.
	 */
	public static final Config DEFAULTS = DEFAULT;

	/**
	 * getInstance hands out this object. It starts as DEFAULT.
	 */
	private static Config instance = DEFAULT;
	private static boolean enabled = true;
	private static String flag;

	public boolean debug;
	/**
	 * A new instance starts active and with debug off.
	 */
	private boolean active = true;

	/** Recomputes the values derived from the sampling settings. */
	public static void update() {
		// Math.max keeps the spacing at least minStep when sampleCount is 0 or negative. For
		// example, 0.005 × 3 = 0.015, and 0.005 × max(1, 0) = 0.005. Until this runs, a changed
		// minStep or sampleCount leaves sampleSpacing stale.
		sampleSpacing = minStep * Math.max(1, sampleCount);
	}

	/** The application was updated: recomputes what derives from the settings. */
	public static void b(App2 app) {
		// The app argument is not read. This only recomputes the derived values.
		update();
	}

	public static Config getInstance() {
		return instance;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean value) {
		enabled = value;
	}

	/** A free-form marker set by the render settings; null when unset. */
	public static String getFlag() {
		return flag;
	}

	public static void setFlag(String value) {
		flag = value;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
