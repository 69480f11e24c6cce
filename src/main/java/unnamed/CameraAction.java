package unnamed;

/** What dragging in a 3D view does to the camera (set by SceneView when its view opens or its camera is reset). */
public enum CameraAction {
	CHANGE_CAMERA_POSITION
}
