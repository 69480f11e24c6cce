package unnamed;

/** Decides which selected elements a transform may be applied to ({@link Archive#canApply}). */
public interface SelectionFilter {

	/**
	 * True when the transform may be applied to this element.
	 */
	boolean accepts(Archive element);
}
