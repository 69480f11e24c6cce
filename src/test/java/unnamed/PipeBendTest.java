/*
 * Builds flat segments from their end points and asks PipeBend.createBendBetween for a bend
 * between pairs of them. It then checks each BendRecord's sweep angle and trim point, and the
 * Elbow shape the bend creates.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;

/** Three straight segments in a U, short of its corners: a quarter bend at each corner, none between the legs. */
class PipeBendTest {

	private static Segment3 segment(AppContext3 context, double x0, double y0, double x1, double y1) {
		Segment3 segment = new Segment3(context, null);
		segment.setGeometry(new DoublePoint3(x0, y0, 0), new DoublePoint3(x1, y1, 0), 0.1);
		return segment;
	}

	@Test
	void cornersOfAUShapedRunGiveQuarterBends() {
		AppContext3 context = AppContext3.createDefault();
		// a runs along x to 1.5, b runs up x = 2 from y = 0.5, and c runs back along y = 2 from x
		// = 1.5. Each one stops 0.5 short of its corner.
		Segment3 a = segment(context, 0, 0, 1.5, 0), b = segment(context, 2, 0.5, 2, 1.5),
				c = segment(context, 1.5, 2, 0, 2);
		BendRecord ab = PipeBend.createBendBetween(a, b, 0, 1, 0, 0.01);
		BendRecord bc = PipeBend.createBendBetween(b, c, 0, 1, 0, 0.01);
		assertNotNull(ab);
		assertNotNull(bc);
		// a and c are parallel, so no bend joins them.
		assertNull(PipeBend.createBendBetween(a, c, 0, 1, 0, 0.01));
		assertEquals(Math.PI / 2, ab.pipeBend.sweepAngle, 1e-9);
		assertEquals(Math.PI / 2, bc.pipeBend.sweepAngle, 1e-9);
		// The trim point on b is at y = 1.74, which is 0.26 short of the corner at y = 2.
		assertEquals(0, bc.trimPointA.distance(new DoublePoint3(2, 1.74, 0)), 1e-9);
		Node7 shape = ab.pipeBend.createShape(true, context, null, false, false);
		assertInstanceOf(Elbow.class, shape);
		// The Elbow built from the bend keeps the bend's inner radius.
		assertEquals(ab.pipeBend.innerRadius, ((Elbow) shape).getInnerRadius(true), 1e-6);
	}
}
