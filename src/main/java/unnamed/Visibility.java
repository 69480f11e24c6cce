package unnamed;

import geom.DoublePoint3;

/**
 * Whether a box can be seen in a body (orthographic) view: the view's placement looks along its -z axis and shows a
 * window of the given width and height, centred on that axis, between the near and far clip distances.
 */
final class Visibility {

	private Visibility() {
	}

	/** @return whether the box's bounding sphere reaches into the view's window and clip range */
	static boolean isVisible(BoundingBox2 box, Transform view, double width, double height, double near, double far) {
		// An invalid box, or no view, is never visible.
		if (!BoundingBox2.isValid(box) || view == null) {
			return false;
		}
		DoublePoint3 center = view.projectPoint(box.getCenter());
		double radius = box.getRadius();
		// Each bound is widened by the sphere's radius, so a box partly inside still counts. For
		// example, width 10 and radius 1 accept |x| up to 6. Since the view looks along -z, z must
		// lie between -far and -near.
		return Math.abs(center.x) <= 0.5 * width + radius && Math.abs(center.y) <= 0.5 * height + radius
				&& center.z <= -near + radius && center.z >= -far - radius;
	}
}
