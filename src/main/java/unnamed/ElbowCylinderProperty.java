package unnamed;

/**
 * The property an elbow with a straight part ({@link ElbowCylinder}) adds to those of the elbow: the height of its
 * rectangular section. (ElbowCylinder named it Property, the name of another class.)
 */
public enum ElbowCylinderProperty implements PropertyKey {
	/**
	 * The only constant. Its value type is PropertyType.LENGTH, which getValueType reports.
	 */
	HEIGHT(PropertyType.LENGTH);

	private final PropertyType type;

	ElbowCylinderProperty(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getValueType() {
		return type;
	}
}
