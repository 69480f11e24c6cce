package unnamed;

/**
 * The first entry of the navigation presets: the user's own settings. Choosing it reloads the
 * saved settings instead of applying a preset.
 */
public class PlaceholderItem extends NavigationPreset {

	private boolean released;

	public PlaceholderItem() {
		// The empty name sets it apart from the named presets.
		super("");
	}

	/** Lets go of the preset when the program closes: it holds no settings any more. */
	public void release() {
		// Empties the settings map. Nothing sets released back to false.
		getSettings().clear();
		released = true;
	}

	public boolean isReleased() {
		return released;
	}
}
