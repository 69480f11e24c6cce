package unnamed;

import geom.FloatVector3;
import geom.FloatPoint3;

import java.util.List;

/** Rules an outline can be checked against ({@link ShapeCheck#matches}). */
public enum ShapeRules {

	/** The outline of a text block: four corners, each a right angle (a rectangle). */
	LABEL_RULE {
		@Override
		boolean test(List<FloatPoint3> outline) {
			if (outline.size() != 4) {
				return false;
			}
			for (int i = 0; i < 4; i++) {
				FloatPoint3 corner = outline.get(i);
				// The indices wrap around, so corner 0's neighbours are corners 1 and 3.
				FloatVector3 toNext = Distances.difference(outline.get((i + 1) % 4), corner);
				FloatVector3 toPrevious = Distances.difference(outline.get((i + 3) % 4), corner);
				// The product is taken in double. Zero means two corners coincide, and that fails
				// the rule instead of dividing by zero.
				double lengths = (double) toNext.length() * toPrevious.length();
				// This is the absolute cosine of the corner angle. With 0.01, angles from about
				// 89.43 to 90.57 degrees pass.
				if (lengths == 0.0 || Math.abs(Distances.dot(toNext, toPrevious)) / lengths > RIGHT_ANGLE_TOLERANCE) {
					return false;
				}
			}
			return true;
		}
	};

	/** The cosine of the largest departure from a right angle that still counts as one (about half a degree). */
	static final double RIGHT_ANGLE_TOLERANCE = 0.01;

	abstract boolean test(List<FloatPoint3> outline);
}
