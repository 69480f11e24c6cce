/*
 * Checks the VectorStats averages, standard deviations and normalized sums. A short array serves
 * as a mask where 1 keeps an entry and 0 skips it. Empty input, or a mask that keeps nothing,
 * gives null for the vector results and 0 for the deviation.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import geom.DoubleVector3;

/** Vector statistics used by the fitting tools. */
class VectorStatsTest {

	@Test
	void averagesVectorsComponentWiseSkippingInvalidEntries() {
		List<DoubleVector3> vectors = List.of(new DoubleVector3(1, 2, 3), new DoubleVector3(3, 4, 5),
				new DoubleVector3(100, 100, 100));
		DoublePoint3 all = VectorStats.summarizeAll(vectors);
		// All three vectors count: (1 + 3 + 100) / 3 = 104/3 for x.
		assertEquals(104 / 3.0, all.x, 1e-12);
		DoublePoint3 valid = VectorStats.summarize(vectors, new short[] { 1, 1, 0 });
		// The mask keeps the first two vectors, whose mean is (2, 3, 4).
		assertEquals(new DoublePoint3(2, 3, 4), valid);
		assertNull(VectorStats.summarize(vectors, new short[] { 0, 0, 0 }));
		assertNull(VectorStats.summarizeAll(List.of()));
	}

	@Test
	void standardDeviationAndNormalizedSum() {
		// Divides by n, not n - 1: the mean is 5, the squared deviations sum to 32, 32 / 8 = 4,
		// and the root is 2.
		assertEquals(2.0, VectorStats.stdDev(new double[] { 2, 4, 4, 4, 5, 5, 7, 9 }), 1e-12);
		// Only 1 and 2 are kept: the mean is 1.5, each squared deviation is 0.25, the average of
		// those is 0.25, and the root is 0.5.
		assertEquals(0.5, VectorStats.stdDev(new double[] { 1, 2, 50 }, new short[] { 1, 1, 0 }), 1e-12);
		assertEquals(0.0, VectorStats.stdDev(new double[0]));
		DoubleVector3 dir = VectorStats.sumNormalized(List.of(new DoubleVector3(1, 0, 0), new DoubleVector3(0, 1, 0)));
		// The sum (1, 1, 0) scaled to length 1 gives √0.5 on both x and y.
		assertEquals(Math.sqrt(0.5), dir.x, 1e-12);
		assertEquals(Math.sqrt(0.5), dir.y, 1e-12);
		assertNull(VectorStats.sumNormalized(List.of()));
	}
}
