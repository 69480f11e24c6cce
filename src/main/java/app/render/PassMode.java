package app.render;

/** How a render pass treats the points of a mode filter: shown as they are, or not at all. */
public enum PassMode {
	/**
	 * Here NONE means the points are not shown at all.
	 */
	AS_IS, NONE
}
