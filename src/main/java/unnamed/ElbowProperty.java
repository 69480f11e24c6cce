package unnamed;

/**
 * The properties of an elbow (a torus segment, {@link Elbow}): outer and inner radius, angle, mean and tube
 * radius, and the centres and normals of its two end faces.
 */
public enum ElbowProperty implements PropertyKey {
	/**
	 * Each constant carries its value type for getValueType: radii are lengths, the angle an
	 * angle, face centres 3D positions and face normals 3D directions.
	 */
	RADIUS_OUTER(PropertyType.LENGTH),
	RADIUS_INNER(PropertyType.LENGTH),
	ANGLE(PropertyType.ANGLE),
	RADIUS_AVE(PropertyType.LENGTH),
	RADIUS_TUBE(PropertyType.LENGTH),
	CENTER_FACE1(PropertyType.POSITION3),
	CENTER_FACE2(PropertyType.POSITION3),
	NORMAL_FACE1(PropertyType.DIRECTION3),
	NORMAL_FACE2(PropertyType.DIRECTION3);

	private final PropertyType type;

	ElbowProperty(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getValueType() {
		return type;
	}
}
