package unnamed;

/**
 * The render state of a locator view (PovPanel): the scene it shows, whether that scene is ready or still
 * awaited, whether rendering is suspended or active, and whether the selection changed since the last render.
 */
public class RenderState {

	public boolean sceneReady;
	public boolean waiting;
	public boolean suspended;
	/**
	 * Rendering counts as active until something sets this false.
	 */
	public boolean active = true;
	public boolean selectionChanged;
	/** whether the view refreshes on its own; a refresh asked for now (PovPanel.refreshNow) clears it */
	public boolean autoRefresh;
	/** how the view shows its scene */
	public final View view = new View();
	private SizeRange scene;

	/** How a view shows its scene: unflipped is set while the view shows the image as it is (PovPanel.setFlip). */
	public static final class View {
		public boolean unflipped = true;
	}

	/** Shows the given scene: it is awaited until it is ready. */
	public void setScene(SizeRange scene) {
		this.scene = scene;
		// A null scene is neither ready nor awaited. waiting is only worked out here, so it stays
		// set until the next setScene.
		this.sceneReady = scene != null && scene.isReady();
		this.waiting = scene != null && !sceneReady;
	}

	public SizeRange getScene() {
		return scene;
	}
}
