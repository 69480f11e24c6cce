package unnamed;

/**
 * What a mouse gesture in a view does (CaptureSource.resolveMode): SELECT picks what lies under the pointer on a click
 * and zooms with the wheel; TRANSLATE moves the camera sideways with a drag (the item sub-view, SceneViewPanel).
 */
public enum InteractionMode {
	/**
	 * SELECT covers clicks and the wheel, TRANSLATE covers drags; each gesture gets exactly one
	 * mode.
	 */
	SELECT, TRANSLATE
}
