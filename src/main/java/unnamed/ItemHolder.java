package unnamed;

/** An object of a scene that holds a point cloud an OpenCL render draws (its render item). */
public class ItemHolder {
	/**
	 * Final, so a holder keeps the same render item for its whole life.
	 */
	private final RenderFilter item;

	public ItemHolder(RenderFilter item) {
		this.item = item;
	}

	public RenderFilter getItem() {
		return item;
	}
}
