package unnamed;

/**
 * The render state of a locator view (PovPanel): the scene it shows, whether that scene is ready or still
 * awaited, whether rendering is suspended or active, and whether the selection changed since the last render.
 */
public class RenderState {

	public boolean sceneReady;
	public boolean waiting;
	public boolean suspended;
	public boolean active = true;
	public boolean selectionChanged;
	private SizeRange scene;

	/** Shows the given scene: it is awaited until it is ready. */
	public void setScene(SizeRange scene) {
		this.scene = scene;
		this.sceneReady = scene != null && scene.isReady();
		this.waiting = scene != null && !sceneReady;
	}

	public SizeRange getScene() {
		return scene;
	}
}
