package unnamed;

/** Whether the layers of a node are shown; merged nodes take over each other's flags. */
public class LayerVisibilityFlags {
	private boolean visible = true;

	public LayerVisibilityFlags() {
	}

	public LayerVisibilityFlags(LayerVisibilityFlags other) {
		// Copying from null keeps the default, visible.
		if (other != null) {
			this.visible = other.visible;
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
