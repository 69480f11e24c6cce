/*
 * The first test places three points on the circle of radius 2 centred at (1, 2) in the plane z =
 * 0, uses an identity transform and marks the shape fitted. It then checks the measured side
 * length, the outline's size and distances from two probe points. The second test gives a width
 * but no image frame and checks that both point generation and fitting report failure.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import geom.FloatPoint3;

/** The drawn cylinder: its circle is fitted through the points drawn and measured; no points without an image frame. */
class CylinderShapeTest {

	@Test
	void theCircleIsFittedThroughTheDrawnPointsAndMeasured() {
		CylinderShape cylinder = new CylinderShape(null, null);
		cylinder.projector = new Transform();
		cylinder.points = new ArrayList<>(List.of(new FloatPoint3(3f, 2f, 0f), new FloatPoint3(1f, 4f, 0f),
				new FloatPoint3(-1f, 2f, 0f)));
		cylinder.fitted = true;
		cylinder.updateGeometry();

		// The expected 4.0 is the circle's diameter, twice the radius of 2 through (3,2), (1,4)
		// and (-1,2).
		assertEquals(4.0, cylinder.getSideLengthA(), 1e-5);
		assertEquals(CylinderShape.SEGMENT_COUNT, cylinder.getOutline().size());
		// (1, 0, 0) lies on the circle, so its distance is 0; (1, 2, 0) is the centre, one radius
		// (2) away.
		assertEquals(0.0, cylinder.distanceTo(1.0, 0.0, 0.0), 1e-5);
		assertEquals(2.0, cylinder.distanceTo(1.0, 2.0, 0.0), 1e-5);
	}

	@Test
	void withoutAnImageFrameNoPointsAreMade() {
		CylinderShape cylinder = new CylinderShape(null, null);
		cylinder.projector = new Transform();
		cylinder.width = 2.0;
		assertFalse(cylinder.generatePoints());
		assertFalse(cylinder.fitToImage());
	}
}
