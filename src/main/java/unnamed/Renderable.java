package unnamed;

/**
 * A scene item that a renderer can draw and isolate (marker type: the renderers and clipping tools
 * accept any Renderable, e.g. an {@link Analysis} box).
 */
public interface Renderable {
	/** Whether the item is drawn now. */
	default boolean isRendered() {
		// An item counts as drawn unless its class says otherwise.
		return true;
	}
}
