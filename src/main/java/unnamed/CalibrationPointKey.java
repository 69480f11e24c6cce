package unnamed;

/**
 * The properties of a calibration point ({@link CalibrationPoint}): the plan image, the two image (pixel) and
 * plan (motor) corners of the crop, the altitudes, and the actions recalculate, restore and apply.
 */
public enum CalibrationPointKey implements PropertyKey {
	/**
	 * Pixel corners are 2-tuples of image coordinates and motor corners are 3D positions. Each
	 * PIXEL_COORD pairs with the MOTOR_COORD of the same number.
	 */
	IMAGE_PATH(PropertyType.PATH),
	PIXEL_COORD_ONE(PropertyType.TUPLE2_LITERAL),
	MOTOR_COORD_ONE(PropertyType.POSITION3),
	PIXEL_COORD_TWO(PropertyType.TUPLE2_LITERAL),
	MOTOR_COORD_TWO(PropertyType.POSITION3),
	/**
	 * These three are actions (buttons) and carry no value.
	 */
	RECALC(PropertyType.BUTTON),
	RESTORE(PropertyType.BUTTON),
	APPLY(PropertyType.BUTTON),
	CURRENT_ALTITUDE(PropertyType.LENGTH),
	DEFAULT_ALTITUDE(PropertyType.LENGTH),
	MINIMAL_ALTITUDE(PropertyType.LENGTH),
	MAXIMAL_ALTITUDE(PropertyType.LENGTH);

	private final PropertyType type;

	CalibrationPointKey(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getValueType() {
		return type;
	}
}
