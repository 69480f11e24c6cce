package unnamed;

/**
 * A view the application renders (the dockable 3D view): the application keeps its renderable views and draws them
 * again when the scene changes ({@link AppContext3#refreshRenderables()}).
 */
public interface RenderCapable {

	/** Draws the view again. */
	void refreshView();
}
