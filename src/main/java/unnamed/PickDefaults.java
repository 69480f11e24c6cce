package unnamed;

/** Defaults of picking points in a view. */
public final class PickDefaults {
	/** How far, in screen pixels, a point may lie off the pick ray and still be picked. */
	public static final double PIXEL_SIZE = 3.0;

	/**
	 * The class holds only constants; the private constructor keeps it from being built.
	 */
	private PickDefaults() {
	}
}
