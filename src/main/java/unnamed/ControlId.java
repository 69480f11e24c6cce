package unnamed;

/** The navigation settings and bindings, named as they are saved. */
public enum ControlId {
	/**
	 * The constant names are the names used when saving. Renaming one breaks fromName for values
	 * already saved.
	 */
	BIND_MOUSE_PAN_2D(PropertyType.MOUSE_BUTTON),
	BIND_MOUSE_PAN_360(PropertyType.MOUSE_BUTTON),
	BIND_MOUSE_PAN_3D(PropertyType.MOUSE_BUTTON),
	BIND_MOUSE_PICK_PIVOT_ROTATE_3D(PropertyType.MOUSE_BUTTON),
	BIND_MOUSE_PIVOT_ROTATE_3D(PropertyType.MOUSE_BUTTON),
	BIND_MOUSE_STATION_ROTATE_3D(PropertyType.MOUSE_BUTTON),
	HEIGHT_HUMAN_METERS(PropertyType.SCALE),
	LINEAR_SPEED_3D(PropertyType.SCALE),
	MOUSE_ROTATION_DIRECTION_SPEED(PropertyType.INTEGER),
	MOUSE_ROTATION_DIRECTION_SPEED_IN_3D(PropertyType.INTEGER),
	MOUSE_ROTATION_IN_PANEL_MODE(PropertyType.ENUMERATION),
	MOUSE_ZOOM_CONTROL_INVERT(PropertyType.BOOLEAN),
	MOUSE_ZOOM_CONTROL_INVERT_IN_3D(PropertyType.BOOLEAN),
	MOUSE_ZOOM_SPEED(PropertyType.INTEGER),
	MOUSE_ZOOM_SPEED_IN_3D(PropertyType.INTEGER);

	private final PropertyType type;

	ControlId(PropertyType type) {
		this.type = type;
	}

	/** @return the kind of value the control holds: a mouse binding, a number, a switch or a mode */
	public PropertyType getType() {
		return type;
	}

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
