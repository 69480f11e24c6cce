package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The skyline bin-packer that TilePager uses to put tiles on atlas pages. */
class PackerTest {

	@Test
	void placesRectanglesSideBySideWithoutOverlapAndReturnsOnesWiderThanTheBin() {
		List<Rect> rects = new ArrayList<>();
		for (int i = 0; i < 6; i++)
			rects.add(new Rect(0, 0, 40, 30, "tile" + i));
		Packing packing = Packer.pack(rects, 100, 100);

		assertTrue(packing.leftover.isEmpty());
		assertEquals(6, packing.placed.size());
		for (Rect a : packing.placed) {
			assertTrue(a.x >= 0 && a.y >= 0 && a.x + a.width <= 100, a.toString());
			for (Rect b : packing.placed)
				if (a != b) assertFalse(a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height
						&& b.y < a.y + a.height, a + " overlaps " + b);
		}
		assertEquals("tile0", packing.placed.get(0).tile, "what a rectangle stands for goes with it");

		Packing tooWide = Packer.pack(List.of(new Rect(0, 0, 200, 10, "wide")), 100, 100);
		assertTrue(tooWide.placed.isEmpty());
		assertEquals("wide", tooWide.leftover.get(0).id);
	}
}
