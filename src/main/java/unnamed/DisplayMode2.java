package unnamed;

/**
 * How the panorama view shows the scan stations around it; the settings dialog offers them as four radio buttons in
 * this order (getIndex() 1 to 4). The two site modes need site access.
 */
public enum DisplayMode2 {
	DEFAULT,
	DISPLAY_FOCUS,
	DISPLAY_ATTACHED_SITE_LOCAL_AREAS,
	DISPLAY_NEAREST_SITE_LOCAL_AREAS;

	/** The position of the mode's button, from 1. */
	public int getIndex() {
		// Buttons count from 1, so reordering the constants renumbers the buttons.
		return ordinal() + 1;
	}
}
