package unnamed;

/** Display properties of an item (how and where it is drawn). */
public enum DrawMode implements PropertyKey {
	/**
	 * The declaration order gives each constant's ordinal(); reordering changes ordinal() and
	 * values().
	 */
	DRAWN, DRAWN_IN_3D, DRAWN_IN_MAP, COLOR, TRANSPARENCY, HYPERLINK, POS_MIN, POS_MAX, CENTER_PIVOT, CENTER_TRANSLATE, EULER_ANGLES_PIVOT
}
