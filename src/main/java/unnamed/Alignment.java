package unnamed;

/** Where an overlay is placed along its edge. */
public enum Alignment {
	/**
	 * Ordinals follow this order; inserting a constant shifts the later ones.
	 */
	LEADING, CENTER, TRAILING, TOP
}
