package unnamed;

/** How a shader node of a preview shows its texture: not at all, its loaded texture, or the debug texture. */
public enum DisplayState {
	/**
	 * The constants' order is their ordinal order, so code using ordinal() depends on it.
	 */
	HIDDEN, SHOWN, DEBUG
}
