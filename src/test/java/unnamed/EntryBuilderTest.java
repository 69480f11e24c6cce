/*
 * Checks two EntryBuilder routines. assignBestHits picks, for a view point, the nearest unflipped
 * candidate and the nearest flipped one. renderViewImpl returns a depth image of a bounding box
 * seen from a point, or null when the point is beyond the distance limit.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;

class EntryBuilderTest {

	private static Candidate candidate(Campaign campaign, double x, boolean flipped) {
		Candidate candidate = new Candidate("c" + x);
		candidate.setCampaign(campaign);
		candidate.setPosition(new DoublePoint3(x, 0, 0));
		candidate.setFlipped(flipped);
		return candidate;
	}

	@Test
	void nearestViewOfEachVariantWins() {
		Campaign campaign = new Campaign("campaign", null, false);
		// Distances from the origin are 8 for far, 3 for near and 5 for flipped; near wins slot 0
		// although far is listed first, and flipped, the only flipped candidate, fills slot 1.
		Candidate far = candidate(campaign, 8, false), near = candidate(campaign, 3, false);
		Candidate flipped = candidate(campaign, 5, true);
		List<Candidate[]> best = EntryBuilder.assignBestHits(List.of(far, near, flipped),
				List.of(new DoublePoint3(0, 0, 0)), null, 1f);
		assertSame(near, best.get(0)[0]);
		assertSame(flipped, best.get(0)[1]);
	}

	@Test
	void boxDepthImageSeenFromAPoint() {
		BoundingBox2 box = new BoundingBox2();
		box.include(-1, -1, -1);
		box.include(1, 1, 1);
		int[] ids = new int[128 * 128];
		// The eye is at (0, -5, 0) facing a box spanning -1 to 1; the image is 128 × 128, as the
		// centre index 64·128 + 64 shows, and 10.0 is the distance limit.
		float[] depth = EntryBuilder.renderViewImpl(new DoublePoint3(0, -5, 0), box, null, 10.0, 128, null, false, ids,
				false, 0);
		assertNotNull(depth);
		// the centre ray meets the box's near face 4 units away; a corner ray passes beside the box
		assertEquals(4.0, depth[64 * 128 + 64], 0.05);
		// Zero is the value left in pixels whose ray misses the box.
		assertEquals(0f, depth[0]);
		// a view from farther than the limit renders nothing
		assertNull(EntryBuilder.renderViewImpl(new DoublePoint3(0, -20, 0), box, null, 10.0, 128, null, false, ids,
				false, 0));
	}
}
