package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The slider that maps its integer steps onto a double range. */
class RangeSliderTest {

	@Test
	void mapsStepsToTheDoubleRange() {
		RangeSlider slider = new RangeSlider(-1.0, 1.0, 0.25);
		assertEquals(8, slider.getMaximum());
		slider.setDoubleValue(0.5);
		assertEquals(6, slider.getValue());
		assertEquals(0.5, slider.getDoubleValue(), 1e-12);
		assertEquals(-0.75, slider.getValueMapper().apply(1), 1e-12);
		slider.setDoubleValue(5.0);
		assertEquals(1.0, slider.getDoubleValue(), 1e-12);
	}
}
