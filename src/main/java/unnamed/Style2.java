package unnamed;

/** The look a 3D canvas ({@link AppearanceFactory}) draws its scene with; the detail and preview panes use ESON. */
public enum Style2 {
	/**
	 * This is the single constant, so a switch over this enum needs only this one case.
	 */
	ESON
}
