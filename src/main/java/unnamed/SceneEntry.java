package unnamed;

/** An entry of the render settings' scene: the object it shows (an {@link ItemHolder} for a point cloud). */
public class SceneEntry {
	/**
	 * For a point cloud this is an ItemHolder.
	 */
	private final Object object;

	public SceneEntry(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}
}
