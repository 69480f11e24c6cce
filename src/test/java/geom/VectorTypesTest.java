/*
 * Exercises normalizing from a vector of the other precision, scaling, magnitudes and squared
 * norms, copies that keep a double or round it to float, null copies staying null, and the 4-D
 * epsilon comparison.
 */
package geom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** The vecmath-based 2-D and 4-D vector types and their cross-precision helpers. */
class VectorTypesTest {

	@Test
	void normalizeAcceptsVectorsOfEitherPrecision() {
		DoubleVector2 d = new DoubleVector2();
		// The cast selects the overload that accepts either precision; the 3-4-5 vector normalizes
		// to (0.6, 0.8).
		d.normalize((Vector2Source) new FloatVector2(3f, 4f));
		assertEquals(0.6, d.x, 1e-6);
		assertEquals(0.8, d.y, 1e-6);
		d.normalize((Vector2Source) new DoubleVector2(0, 5));
		assertEquals(new DoubleVector2(0, 1), d);

		FloatVector2 f = new FloatVector2();
		f.floatNormalize(new DoubleVector2(0, -2));
		assertEquals(-1f, f.y, 1e-6f);
		// Scales a float vector by a double factor: -1 times 2.5 gives -2.5.
		f.scale(2.5);
		assertEquals(-2.5f, f.y, 1e-6f);

		DoubleVector4 v4 = new DoubleVector4(2, 0, 0, 0);
		v4.normalizeSelf();
		assertEquals(1.0, v4.x, 1e-12);
		assertEquals(2.0, new DoubleVector4(1, 1, 1, 1).magnitude(), 1e-12);
	}

	@Test
	void copiesKeepOrRoundPrecisionAndNullStaysNull() {
		DoubleVector2 exact = new DoubleVector2(0.1, 0.2);
		assertEquals(0.1, DoubleVector2.copyOf(exact).x, 0.0);
		// The float copy of 0.1 is the rounded 0.1f, so it is compared with 0.1f exactly, while
		// the double copy above matches 0.1 exactly.
		assertEquals(0.1f, FloatVector2.copyOf(exact).x, 0.0f);
		assertNull(DoubleVector2.copyOf(null));
		assertNull(FloatVector2.copyOf(null));
		assertEquals(25.0, new DoubleVector2(3, 4).squaredNorm(), 0.0);
		// the 4-D types never call another value equal, not even an equal one
		assertFalse(new DoubleVector4(1, 2, 3, 4).epsilonEquals((ClickEvent) null));
	}
}
