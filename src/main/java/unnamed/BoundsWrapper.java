package unnamed;

import java.util.List;

import geom.FloatPoint3;

/**
 * The outline of a rectangle given by three of its corners in order (a, b, c); the fourth is a + c - b. It is the
 * bounding shape of a box-shaped item, with all the tests of a {@link GeoShape}.
 */
public class BoundsWrapper extends GeoShape {

	public BoundsWrapper(FloatPoint3 a, FloatPoint3 b, FloatPoint3 c) {
		// The fourth corner closes the parallelogram. For a = (0,1,0), b = (0,0,0) and c = (1,0,0)
		// it is (1,1,0), opposite b.
		super(List.of(new FloatPoint3(a), new FloatPoint3(b), new FloatPoint3(c),
				new FloatPoint3(a.x + c.x - b.x, a.y + c.y - b.y, a.z + c.z - b.z)), false);
	}
}
