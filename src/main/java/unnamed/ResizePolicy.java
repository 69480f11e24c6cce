package unnamed;

/**
 * What a view does to its content when its window is resized (CaptureSource.setResizePolicy): KEEP_SCALE keeps the
 * scale of the scene, so a larger view shows more of it; CHANGE_SCREEN_SCALE changes the screen scale of the 3D view
 * with the width, so the view keeps showing the same part of the scene, larger or smaller.
 */
public enum ResizePolicy {
	/**
	 * KEEP_SCALE leaves the screen scale alone; only CHANGE_SCREEN_SCALE ties it to the view's
	 * width.
	 */
	KEEP_SCALE, CHANGE_SCREEN_SCALE
}
