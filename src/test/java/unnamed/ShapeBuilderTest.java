/*
 * Checks that ShapeBuilder.measureContactPair returns null in three cases: either fitted transform
 * has its normal along y, or the first size argument is zero.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertNull;

import geom.DoublePoint3;
import geom.DoubleVector3;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ShapeBuilderTest {

	@Test
	void aContactPairIsNotMeasuredWhileAFittedEdgeIsTurnedEdgeOnOrMissing() {
		Campaign campaign = new Campaign("scan", Path.of("edge"), false);
		Transform drawn = new Transform();
		Transform fitted = new Transform();
		fitted.setOrigin(new DoublePoint3(0.1, 0, 0.2));
		Transform edgeOn = new Transform();
		// A normal along y turns this transform edge-on. The fitted one keeps the default normal
		// and only moves its origin.
		edgeOn.setNormal(new DoubleVector3(0, 1, 0), false);

		assertNull(ShapeBuilder.measureContactPair(drawn, drawn, edgeOn, fitted, 2.0, 1.0, 2.0, 1.0, campaign));
		assertNull(ShapeBuilder.measureContactPair(drawn, drawn, fitted, edgeOn, 2.0, 1.0, 2.0, 1.0, campaign));
		// Both fitted transforms are usable here, so the null comes from the first size being 0.0
		// instead of 2.0.
		assertNull(ShapeBuilder.measureContactPair(drawn, drawn, fitted, fitted, 0.0, 1.0, 2.0, 1.0, campaign));
	}
}
