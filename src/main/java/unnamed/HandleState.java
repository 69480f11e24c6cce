package unnamed;

/** The state of an edit handle: not selected, under the mouse, selected, or with a vertex selected. */
public enum HandleState {
	/**
	 * Reordering the constants changes their ordinals and compareTo order.
	 */
	UNSELECTED, HOVERED, SELECTED, SELECTED_VERTEX
}
