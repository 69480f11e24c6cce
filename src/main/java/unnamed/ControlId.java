package unnamed;

/** The navigation settings and bindings, named as they are saved. */
public enum ControlId {
	BIND_MOUSE_PAN_2D,
	BIND_MOUSE_PAN_360,
	BIND_MOUSE_PAN_3D,
	BIND_MOUSE_PICK_PIVOT_ROTATE_3D,
	BIND_MOUSE_PIVOT_ROTATE_3D,
	BIND_MOUSE_STATION_ROTATE_3D,
	HEIGHT_HUMAN_METERS,
	LINEAR_SPEED_3D,
	MOUSE_ROTATION_DIRECTION_SPEED,
	MOUSE_ROTATION_DIRECTION_SPEED_IN_3D,
	MOUSE_ROTATION_IN_PANEL_MODE,
	MOUSE_ZOOM_CONTROL_INVERT,
	MOUSE_ZOOM_CONTROL_INVERT_IN_3D,
	MOUSE_ZOOM_SPEED,
	MOUSE_ZOOM_SPEED_IN_3D;

	/** @return the control saved under this name, or null when there is none */
	public static ControlId fromName(String name) {
		if (name == null)
			return null;
		for (ControlId id : values())
			if (id.name().equals(name.trim()))
				return id;
		return null;
	}
}
