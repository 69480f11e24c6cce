package unnamed;

/** A cloud point whose position can be changed, for instance to move a picked point into another frame. */
public interface EditablePoint extends CloudPoint {

	/**
	 * Takes floats, so a position set here keeps only float precision.
	 */
	void setPosition(float x, float y, float z);

	default double getPosX() {
		return getX();
	}

	default double getPosY() {
		return getY();
	}

	default double getPosZ() {
		return getZ();
	}
}
