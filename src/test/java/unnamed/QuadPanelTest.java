/*
 * Sets the four corners of a 1 by 2 rectangle in the z = 0 plane on a QuadPanel made through
 * DiagramReader, then checks the frame computeOutline builds: origin at the corners' average, x
 * axis along the first edge, and normal along +z.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import geom.DoublePoint3;
import geom.FloatPoint3;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class QuadPanelTest {

	@Test
	void framesItsFourCornersFromTheMiddleAlongItsFirstEdge() {
		QuadPanel panel = (QuadPanel) DiagramReader.create(QuadPanel.TYPE_CODE,
				new Campaign("scan", Path.of("panel"), false));
		panel.projector = new Transform();
		panel.points = new ArrayList<>(List.of(new FloatPoint3(0, 0, 0), new FloatPoint3(0, 2, 0),
				new FloatPoint3(-1, 2, 0), new FloatPoint3(-1, 0, 0)));

		panel.computeOutline();

		// The corners average to ((0 + 0 - 1 - 1) / 4, (0 + 2 + 2 + 0) / 4, 0) = (-0.5, 1, 0).
		assertEquals(new DoublePoint3(-0.5, 1, 0), panel.transform.getOrigin());
		assertEquals(0.0, panel.transform.getXAxis().x, 1e-6);
		// The first edge runs from (0,0,0) to (0,2,0), so the unit x axis is (0,1,0).
		assertEquals(1.0, panel.transform.getXAxis().y, 1e-6);
		assertEquals(1.0, panel.transform.getNormalVector().z, 1e-6);
	}
}
