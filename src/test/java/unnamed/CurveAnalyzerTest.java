/*
 * Samples a half circle of radius 2 in the plane y = 1 at 20 evenly spaced angles and checks the
 * analyzer's arc lengths and curvatures, then checks that a list one point short of MIN_POINTS
 * yields no curvatures.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;

/** Analysis of a 3D curve: arc lengths and curvature in the curve's plane. */
class CurveAnalyzerTest {

	@Test
	void curvatureOfAnArcIsTheInverseRadius() {
		List<DoublePoint3> arc = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			double a = Math.PI * i / 19;
			arc.add(new DoublePoint3(2 * Math.cos(a) + 5, 1, 2 * Math.sin(a)));
		}
		CurveAnalyzer analyzer = new CurveAnalyzer(arc, 0.05);
		assertEquals(20, analyzer.arcLengths.size());
		// A half circle of radius 2 is 2π long; the 19 chords sum to 19 × 4 × sin(π/38) ≈ 6.280,
		// within 0.02 of 2π ≈ 6.283.
		assertEquals(2 * Math.PI, analyzer.arcLengths.get(19), 0.02);
		// Eighteen values is one per interior point, with both end points left out.
		assertEquals(18, analyzer.curvatures.size());
		for (double curvature : analyzer.curvatures)
			assertEquals(0.5, Math.abs(curvature), 0.01);

		assertNull(new CurveAnalyzer(arc.subList(0, CurveAnalyzer.MIN_POINTS - 1), 0.05).curvatures);
	}
}
