package unnamed;

/** Geometric properties of a shape that editors and tables read and set. */
public enum GeometryProperty implements PropertyKey {
	CENTER, CENTER_X, CENTER_Y, CENTER_Z, AXISX, AXISY, AXISZ, AXISX_PRECEDENCE, AXISY_PRECEDENCE, AXISZ_PRECEDENCE, DIAMETER, LENGTH, MATRIX, ROTATION, EULER_ANGLES;

	/** The axes of a shape are directions (AxisSelectionPanel edits each in a direction editor). */
	@Override
	public PropertyType getType() {
		// Only the three axes are directions. The precedence flags and all other keys keep the
		// interface's default type.
		return this == AXISX || this == AXISY || this == AXISZ ? PropertyType.DIRECTION3 : PropertyKey.super.getType();
	}
}
