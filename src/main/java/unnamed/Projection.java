package unnamed;

import geom.DoublePoint3;

/** Places the pixels of a page's image in the 3D view: on the page's plane, where its corner points put them. */
public final class Projection {

	private Projection() {
	}

	/** The 3D point of the image point (x, y), given in pixels of which scale make one page unit. */
	public static DoublePoint3 project(double x, double y, double scale, Page page) {
		// Both axes take the same scale: 0.5 puts pixel (200, 100) at page point (100, 50).
		return page.transformPoint(x * scale, y * scale);
	}
}
