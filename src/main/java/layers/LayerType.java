package layers;

/** The overlay layers a 3D view can show or hide, each under its settings key. */
public enum LayerType {
	/** Clashes between items. */
	CLASHES("clashes");

	private final String key;

	LayerType(String key) {
		// The key is fixed for each constant; a new key no longer finds values kept under the old
		// one.
		this.key = key;
	}

	/** The key the layer's visibility is kept under. */
	public String getKey() {
		return key;
	}
}
