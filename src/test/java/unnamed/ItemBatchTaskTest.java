package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geom.DoublePoint3;
import javafx.util.Pair;

/** Job: a layout batch reports on the message button's cards: its progress card is done and a closing card follows. */
class ItemBatchTaskTest {

	@Test
	void theBatchReportsItsProgressAndItsEndOnCards(@TempDir Path dir) {
		new App();
		Campaign campaign = new Campaign("test", dir, false);
		ItemBatchTask task = new ItemBatchTask(campaign, List.of(new Pair<>(new DoublePoint3(0, 0, 0), campaign)), null,
				false, 0, false, false, false, false, null);
		List<Reporter3> shown = BlinkingMenuButton.getInstance().hovering;
		int before = shown.size();

		task.doInBackground();

		assertEquals(before + 2, shown.size());
		ProgressRow progress = assertInstanceOf(ProgressRow.class, shown.get(before));
		assertEquals(100f, progress.getProgressFraction(), 1e-6);
		assertTrue(shown.get(before + 1) instanceof MessageWithActionPanel);
	}
}
