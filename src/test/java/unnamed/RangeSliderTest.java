/*
 * Checks that a RangeSlider over -2 to 3 in steps of 0.5 uses integer steps 0 to 10, and that it
 * rounds and clamps double values onto those steps.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A slider whose integer steps map onto a double range. */
class RangeSliderTest {

	@Test
	void mapsDoubleValuesOntoSteps() {
		// (3 - (-2)) / 0.5 gives 10 steps above step 0.
		RangeSlider slider = new RangeSlider(-2.0, 3.0, 0.5);
		assertEquals(0, slider.getMinimum());
		assertEquals(10, slider.getMaximum());
		slider.setDoubleValue(1.0);
		// (1.0 + 2) / 0.5 = 6.
		assertEquals(6, slider.getValue());
		assertEquals(1.0, slider.getDoubleValue(), 1e-9);
		slider.setDoubleValue(1.3);
		// 1.3 lies 6.6 steps up and lands on step 7, which is 1.5.
		assertEquals(1.5, slider.getDoubleValue(), 1e-9);
		assertEquals(-2.0, slider.getValueMapper().apply(0), 1e-9);
		assertEquals(3.0, slider.getValueMapper().apply(10), 1e-9);
		slider.setDoubleValue(99);
		// 99 is clamped to the top step, 3.0.
		assertEquals(3.0, slider.getDoubleValue(), 1e-9);
	}
}
