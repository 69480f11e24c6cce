package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geom.DoublePoint3;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The edge ShapeBuilder.measureContactPair measures with (its measures are filed under hidden names, so the pair's
 * valid path can't run in a test; its refusals are in ShapeBuilderTest). */
class EdgeFitTest {

	private final Campaign campaign = new Campaign("scan", Path.of("edge"), false);

	@Test
	void measuresTheFittedEdgeAgainstTheDrawnOne() {
		Transform drawn = new Transform();
		Transform fitted = new Transform();
		// The fitted edge sits 0.1 along x and 0.2 along z from the drawn one.
		fitted.setOrigin(new DoublePoint3(0.1, 0, 0.2));

		EdgeFit edge = new EdgeFit(drawn, fitted, 2.0, campaign);

		assertTrue(edge.found && edge.valid);
		assertEquals(new DoublePoint3(1, 0, 0), edge.firstCorner);
		// (1, 0, 0) shifted by the fitted offset (0.1, 0, 0.2).
		assertEquals(new DoublePoint3(1.1, 0, 0.2), edge.firstCenter);
		assertEquals(1.0, edge.direction.x, 1e-9);
		// The plane holds every point at z = 0.2, the fitted origin's height.
		assertEquals(0.0, edge.plane.distanceTo(new DoublePoint3(5, 3, 0.2)), 1e-9);
		// Coordinates along the frame count from firstCenter's x of 1.1, so x = 2.1 gives 1.0
		// whatever y and z are.
		assertEquals(1.0, edge.frame.coordinateOf(new DoublePoint3(2.1, 7, 0)), 1e-9);
	}
}
