/*
 * Drives the counting group of a ColorRange step, which counts out of 4, and checks the percents
 * its listener hears. It also checks the rules for changing the total and the count: a new total
 * must exceed what is counted, and a count may not pass the total.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Counted progress of a task step (as ImageTiler counts its tiles): the listener hears each percent; totals only grow past the count. */
class FixedProgressTest {

	@Test
	void countsReportPercentsAndTheTotalOnlyGrowsPastTheCount() {
		ColorRange step = new ColorRange(0, 50, 4);
		RangeGroup tiles = step.getGroup();
		assertSame(step, tiles.getTask());
		List<Float> percents = new ArrayList<>();
		tiles.setListener((percent, message) -> percents.add(percent));
		tiles.update(null);
		tiles.update(null);
		// Each update adds one of four: 1/4 gives 25 and 2/4 gives 50.
		assertEquals(List.of(25f, 50f), percents);

		// 2 equals what is already counted, so it is refused.
		assertFalse(tiles.setTotal(2), "not at or below what is counted");
		// A total of 8 with 2 counted gives 2/8, that is 25 percent.
		assertTrue(tiles.setTotal(8));
		assertEquals(25f, tiles.getPercent());
		tiles.finish(null);
		assertTrue(tiles.isComplete());
		// 9 is past the total of 8 and is refused.
		assertFalse(tiles.setCount(9, null), "no count past the total");
		// A total of zero is refused as soon as the progress is built.
		assertThrows(IllegalArgumentException.class, () -> new FixedProgress(0));
	}
}
