package unnamed;

/**
 * The properties of a cylinder (Cylinder, CylinderShape): centre, lengths of its base sides, axis directions,
 * radius, diameter, height and base area.
 */
public enum CylinderProperty implements PropertyKey {
	CENTER_X(PropertyType.LENGTH),
	CENTER_Y(PropertyType.LENGTH),
	CENTER_Z(PropertyType.LENGTH),
	LENGTH_U(PropertyType.LENGTH),
	LENGTH_V(PropertyType.LENGTH),
	/**
	 * DIR_a_b is component b of axis direction a, a plain factor with no unit.
	 */
	DIR_X_X(PropertyType.SCALE),
	DIR_X_Y(PropertyType.SCALE),
	DIR_X_Z(PropertyType.SCALE),
	DIR_Y_X(PropertyType.SCALE),
	DIR_Y_Y(PropertyType.SCALE),
	DIR_Y_Z(PropertyType.SCALE),
	DIR_Z_X(PropertyType.SCALE),
	DIR_Z_Y(PropertyType.SCALE),
	DIR_Z_Z(PropertyType.SCALE),
	RADIUS(PropertyType.LENGTH),
	DIAMETER(PropertyType.LENGTH),
	HEIGHT(PropertyType.LENGTH),
	/**
	 * The area of the base spanned by LENGTH_U and LENGTH_V.
	 */
	AREAUV(PropertyType.SURFACE);

	private final PropertyType type;

	CylinderProperty(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getValueType() {
		return type;
	}
}
