package unnamed;

/**
 * What dragging in a 3D view does to the camera (set by SceneView when its view opens or its camera is reset; the
 * point-of-view panel, which stays at its locator, changes the field of view).
 */
public enum CameraAction {
	/**
	 * The point-of-view panel uses field of view; other views move the camera.
	 */
	CHANGE_CAMERA_POSITION,
	CHANGE_CAMERA_FIELD_OF_VIEW
}
