package unnamed;

/** Properties of a polygon shape ({@link Disc}): its vertex table, vertex count, area and components. */
public enum ShapeKey implements PropertyKey {
	/**
	 * Each key reports the type its value is stored and shown as.
	 */
	VERTEX_TABLE(PropertyType.VERTEX_LIST),
	NUM_POINTS(PropertyType.INTEGER),
	AREA(PropertyType.SURFACE),
	COMPONENTS(PropertyType.INTEGER);

	private final PropertyType type;

	ShapeKey(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getValueType() {
		return type;
	}
}
