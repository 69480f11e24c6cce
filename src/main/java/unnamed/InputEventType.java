package unnamed;

/**
 * What happened in a view (panorama or 3D) that its listeners may want to hear of. A set of them is kept as a bit mask
 * with the bit of each constant's ordinal set (see {@link CollectionUtil#maskOf}).
 */
public enum InputEventType {
	/**
	 * Each constant's bit is 1 << ordinal (EVT_TYPE_PICK is bit 4, value 16), so reordering
	 * changes every mask.
	 */
	EVT_TYPE_FADED_IN,
	EVT_TYPE_FOV_CHANGE,
	EVT_TYPE_OPEN,
	EVT_TYPE_CLOSE,
	EVT_TYPE_PICK,
	EVT_TYPE_MOUSEPOS_CHANGE,
	EVT_TYPE_FINISHED,
	EVT_TYPE_ORIENT_CHANGE,
	EVT_TYPE_HISTORY_CHANGE,
	EVT_TYPE_IMAGE_OK
}
