/*
 * Tests IsolationFilter and ModeFilter against a unit sphere given as a signed distance that is
 * negative inside. In isolate mode the predicate passes points inside the shape, and in exclude
 * mode it passes those outside. A pass-mode filter written to a byte stream and read back keeps
 * both its mode and its predicate.
 */
package app.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import unnamed.ImplicitFunction;
import unnamed.MutableBasePoint;
import unnamed.PointState;

/** Clipping the displayed points to a shape (isolate/exclude); the pass-mode filter stored as binary. */
class IsolationFilterTest {

	/** The unit sphere. */
	private static final ImplicitFunction SPHERE = new ImplicitFunction() {
		@Override
		public double signedDistance(double x, double y, double z) {
			// Gives -0.5 at x = 0.5 and 1 at x = 2, so those two points fall on opposite sides of
			// the surface.
			return Math.sqrt(x * x + y * y + z * z) - 1;
		}
	};

	/**
	 * The point lies on the first axis, so its distance from the sphere's centre is |x|.
	 */
	private static PointState at(float x) {
		MutableBasePoint p = new MutableBasePoint();
		p.setPosition(x, 0, 0);
		return p;
	}

	@Test
	void isolateKeepsThePointsInsideAndExcludeHidesThem() {
		// Built without a mode, the filter isolates, as the first checks show.
		IsolationFilter filter = new IsolationFilter(SPHERE, null);
		Predicate<PointState> isolate = filter.asFilter();
		assertTrue(isolate.test(at(0.5f)));
		assertFalse(isolate.test(at(2f)));
		assertTrue(filter.isDraggable());

		filter.setIsolation(IsolationMode.EXCLUDE);
		Predicate<PointState> exclude = filter.asFilter();
		assertFalse(exclude.test(at(0.5f)));
		assertTrue(exclude.test(at(2f)));
		assertTrue(filter.isClosed());
		assertFalse(new IsolationFilter(SPHERE, null, IsolationMode.NONE).isClosed());
	}

	@Test
	void passModeFilterIsWrittenAndReadAsBinary() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ModeFilter(SPHERE, null, PassMode.NONE).writeTo(new DataOutputStream(bytes));
		ModeFilter read = new ModeFilter(SPHERE, null, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(PassMode.NONE, read.getMode());
		// With PassMode.NONE, the filter read back hides the inside point and passes the outside
		// one, just as exclude does.
		assertFalse(read.asFilter().test(at(0.5f)));
		assertTrue(read.asFilter().test(at(2f)));
	}
}
