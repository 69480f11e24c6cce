/*
 * Checks how candidates are ranked for a viewer. Five candidates on or near the z axis each face
 * the origin with a spread of 0.1. They are ranked for a viewer at the origin looking along plus z
 * with a limit of 10. The second test runs the same ranking as a batch query for one chosen item
 * and expects the listeners to receive the same list.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class SearchUtilTest {

	/**
	 * The direction is the unit vector toward the origin; for a candidate at (0, 0, 8) it is (0,
	 * 0, -1).
	 */
	private static Candidate candidate(String name, double x, double y, double z) {
		Candidate candidate = new Candidate();
		candidate.setName(name);
		candidate.setPosition(new DoublePoint3(x, y, z));
		DoubleVector3 towardOrigin = new DoubleVector3(-x, -y, -z);
		towardOrigin.normalize();
		candidate.setDirection(towardOrigin);
		candidate.setSpread(0.1);
		return candidate;
	}

	/**
	 * With no owner, the candidates go into a fresh context. Otherwise they go into the campaign's
	 * own context, which is where the queried item finds them.
	 */
	private static Context3 content(Campaign owner) {
		Context3 context = owner != null ? owner.getContext() : new Context3(null);
		context.addCandidate(candidate("far", 0, 0, 8));
		context.addCandidate(candidate("beyond", 0, 0, 20));
		context.addCandidate(candidate("near", 0, 0, 3));
		context.addCandidate(candidate("behind", 0, 0, -3));
		context.addCandidate(candidate("aside", 3, 0, 3));
		return context;
	}

	@Test
	void ranksFacingCandidatesByRangeThenDistance() {
		// An empty query string, the viewer at the origin facing plus z, and 10 as the limit.
		List<String> ranked = SearchUtil.rankCandidates("", new FloatPoint3(0, 0, 0), new FloatVector3(0, 0, 1),
				null, 10, content(null), null);
		// The candidate behind the viewer at z -3 is left out. The rest come nearest first: 3,
		// then about 4.24 for aside at (3, 0, 3), then 8, then 20.
		assertEquals(List.of("near", "aside", "far", "beyond"), ranked);
	}

	@Test
	void queryOfAChosenItemTellsTheListenersItsRankedCandidates() throws Exception {
		Campaign campaign = new Campaign("scan", Path.of("query"), false);
		content(campaign);
		// An anonymous RowNode in the campaign, given a default transform.
		RowNode item = new RowNode(null, campaign) {
		};
		item.transform = new Transform();
		Settings3 config = new Settings3();
		config.put(null, Boolean.TRUE); // the "query this item" setting, under its hidden (here unset) key
		List<ValueHolder2> told = new ArrayList<>();
		// The listener may run after execute returns, so the test waits up to 20 seconds on this
		// latch.
		CountDownLatch finished = new CountDownLatch(1);
		ValueListener listener = event -> {
			told.add(event);
			finished.countDown();
		};
		SearchUtil.addListener(listener);
		try {
			TaskManager batch = SearchUtil.collectResults(List.of(item), List.of(config), "", null, null);
			ProgressWorker query = batch.getTasks().get(0);
			// the batch's own bookkeeping keys are hidden strings (unset here): run the query without it
			query.removeAllListeners();
			query.execute();
			assertTrue(finished.await(20, TimeUnit.SECONDS));
		} finally {
			// Listeners are registered through static calls on SearchUtil, so removing this one in
			// finally keeps it from lingering when the wait fails.
			SearchUtil.removeListener(listener);
		}
		assertEquals(1, told.size());
		assertSame(item, told.get(0).getKey());
		assertEquals(ValueOwner.DETECTION_FINISHED, told.get(0).getOwner());
		// The listener gets the same order as the direct ranking in the first test.
		assertEquals(List.of("near", "aside", "far", "beyond"), told.get(0).getValue());
	}
}
