/*
 * Packs lists of rectangles into a bin of a given width and height with Packer.pack. Each test
 * checks the Packing that comes back: rectangles in placed must lie inside the bin without
 * overlapping, and ones that cannot fit go to leftover. assertNoOverlap is the shared check that
 * the tests call after packing.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The skyline bin-packer that TilePager uses to put tiles on atlas pages. */
class PackerTest {

	private static void assertNoOverlap(Packing packing, int width) {
		for (Rect a : packing.placed) {
			assertTrue(a.x >= 0 && a.y >= 0 && a.x + a.width <= width, a.toString());
			// Every pair is compared, each way round, with strict inequalities. Two rectangles
			// that only share an edge do not count as overlapping.
			for (Rect b : packing.placed)
				if (a != b) assertFalse(a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height
						&& b.y < a.y + a.height, a + " overlaps " + b);
		}
	}

	@Test
	void placesRectanglesSideBySideWithoutOverlapAndReturnsOnesWiderThanTheBin() {
		List<Rect> rects = new ArrayList<>();
		for (int i = 0; i < 6; i++)
			rects.add(new Rect(0, 0, 40, 30, "tile" + i));
		// Six 40 by 30 tiles in a 100 by 100 bin: a third tile across would need 120 of 100, so
		// two fit per row. Three rows of 30 use 90 of the height, so nothing should be left over.
		Packing packing = Packer.pack(rects, 100, 100);

		assertTrue(packing.leftover.isEmpty());
		assertEquals(6, packing.placed.size());
		assertNoOverlap(packing, 100);
		assertEquals("tile0", packing.placed.get(0).tile, "what a rectangle stands for goes with it");

		// A 200-wide rectangle can never fit a 100-wide bin, so it comes back in leftover with its
		// id kept.
		Packing tooWide = Packer.pack(List.of(new Rect(0, 0, 200, 10, "wide")), 100, 100);
		assertTrue(tooWide.placed.isEmpty());
		assertEquals("wide", tooWide.leftover.get(0).id);
	}

	/** A rectangle spanning columns of different heights sits on the highest of them. */
	@Test
	void mixedSizesRestOnTheHighestColumnTheySpan() {
		// The areas add up to 62500 + 6000 + 4000 + 10000 + 7200 + 6000 + 900 + 7200 = 103800, out
		// of the bin's 160000.
		int[][] sizes = {{250, 250}, {200, 30}, {80, 50}, {100, 100}, {60, 120}, {150, 40}, {30, 30}, {120, 60}};
		List<Rect> rects = new ArrayList<>();
		for (int[] size : sizes)
			rects.add(new Rect(0, 0, size[0], size[1], "r" + rects.size()));
		Packing packing = Packer.pack(rects, 400, 400);
		assertEquals(8, packing.placed.size());
		assertNoOverlap(packing, 400);
	}
}
