package unnamed;

/** The mesh of a prism shape ({@link PrismShape#createPrism}): an {@link Input} of its side and cap faces. */
public class PointGroupGeometry3 extends Input {

	/**
	 * Passes the source on unchanged; this class adds no state of its own.
	 */
	public PointGroupGeometry3(Object source) {
		super(source);
	}
}
