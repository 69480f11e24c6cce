/*
 * Checks that AppearanceConverter round-trips a colour with its alpha, and that a null appearance,
 * or one made from a null colour, gives no colour.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class AppearanceConverterTest {

	@Test
	void anAppColourGoesToACadAppearanceAndBack() {
		// An alpha of 128 is not opaque, so the round trip must carry transparency as well as RGB.
		Color colour = new Color(200, 40, 10, 128);
		assertEquals(colour, AppearanceConverter.appearanceToColor(AppearanceConverter.colorToAppearance(colour)));
		assertNull(AppearanceConverter.appearanceToColor(null));
	}

	@Test
	void anAppearanceWithoutAColourGivesNoColour() {
		assertNull(AppearanceConverter.appearanceToColor(AppearanceConverter.colorToAppearance(null)));
	}
}
