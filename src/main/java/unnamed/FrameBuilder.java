package unnamed;

/**
 * The frame of a generated shape (Prism): an orthonormal {@link Transform} set up from the shape's axis
 * direction and its origin.
 */
public class FrameBuilder extends Transform {

	/**
	 * Adds no state of its own; all setup is the Transform's.
	 */
	public FrameBuilder() {
		super();
	}
}
