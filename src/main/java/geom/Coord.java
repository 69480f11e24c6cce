package geom;

/**
 * A point of a plane grid, an image or the screen: an x and a y coordinate. Integer grid cells (IntPoint), float
 * screen points (Point3) and double plane points (Point2) are all read through it; as a 3-component value its z is 0.
 */
public interface Coord extends ClickEvent {
	double getX();

	double getY();

	@Override
	default float getFloatX() {
		return (float) getX();
	}

	@Override
	default float getFloatY() {
		return (float) getY();
	}

	@Override
	default float getFloatZ() {
		// A plane point has no depth, so as a 3-component value it lies at z = 0.
		return 0f;
	}

	@Override
	default double x() {
		// This reads the double getter and skips the float narrowing that the inherited default
		// does for types that are not Tuple3d.
		return getX();
	}

	@Override
	default double y() {
		return getY();
	}
}
