/*
 * Two TextValues made from distinct String objects with the same text compare equal through
 * equalsValue, so the comparison goes by content rather than by object identity.
 */
package app.resource;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RamTextValueTest {

	@Test
	void valuesHoldingEqualTextsAreEqual() {
		TextValue first = TextValue.create(ImageFactory.INSTANCE, TextKey.of(new String("depth 1.5")));
		TextValue second = TextValue.create(ImageFactory.INSTANCE, TextKey.of(new String("depth 1.5")));

		assertTrue(first.equalsValue(second));
	}
}
