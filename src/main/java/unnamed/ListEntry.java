package unnamed;

/** An entry of a list that shows a label ({@link LabelRenderer}). */
public interface ListEntry {

	/**
	 * The text the label renderer shows for this entry.
	 */
	String getLabel();
}
