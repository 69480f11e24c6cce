/*
 * Tests how Glyph.serialize packs a glyph's style into a 28-byte record. Style and minimum size go
 * in bytes 0 and 1, and floats hold spacing at 4, padding at 8, ratio at 20 and scale at 24. ARGB
 * ints hold the fill at 12 and the stroke at 16. A glyph made with the copy constructor writes the
 * same record and keeps the mode.
 */
package app.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

import render.DemoMode;

class GlyphTest {

	@Test
	void packsTheStyleOfItsModeAndKeepsItInACopy() {
		Glyph patch = new Glyph(DemoMode.DEMO_PATCH);
		Glyph copy = new Glyph(patch);

		for (Glyph glyph : new Glyph[] { patch, copy }) {
			ByteBuffer buffer = ByteBuffer.allocate(28);
			glyph.serialize(buffer);
			assertEquals(2, buffer.get(0), "style");
			assertEquals(2, buffer.get(1), "minimum size");
			assertEquals(0.2f, buffer.getFloat(4), "spacing");
			assertEquals(0.05f, buffer.getFloat(8), "padding");
			assertEquals(new Color(64, 64, 64, 64).getRGB(), buffer.getInt(12), "fill");
			assertEquals(new Color(0xa0, 0xa0, 0xa0, 0xa0).getRGB(), buffer.getInt(16), "stroke");
			assertEquals(1f, buffer.getFloat(24), "scale");
		}
		assertEquals(DemoMode.DEMO_PATCH, copy.getMode());
	}

	@Test
	void anUnknownStyleIsDrawnRed() {
		Glyph glyph = new Glyph(DemoMode.VIRTUAL);
		// Style 7 is not one the record accepts, so it is written as 0 with a red fill, while the
		// ratio 0.5 is kept.
		glyph.configure(7, 0.5f);
		ByteBuffer buffer = ByteBuffer.allocate(28);
		glyph.serialize(buffer);
		assertEquals(0, buffer.get(0), "style falls back to 0");
		assertEquals(new Color(255, 0, 0, 100).getRGB(), buffer.getInt(12));
		assertEquals(0.5f, buffer.getFloat(20), "ratio");
	}
}
