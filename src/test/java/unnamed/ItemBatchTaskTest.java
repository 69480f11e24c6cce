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

/**
 * Job: a layout batch builds a cylinder along the pipe of each entry, from the point layer its campaign loads from the
 * campaign's tree folder, and files it into the root of the campaign's library; it reports on the message button's
 * cards: its progress card is done and a closing card follows.
 */
class ItemBatchTaskTest {

	@Test
	void theBatchBuildsACylinderAlongThePipeOfTheCampaignsCloudAndReportsOnCards(@TempDir Path dir) throws Exception {
		new App();
		Campaign campaign = PipeClouds.savedPipeCampaign(dir, 0.1, -0.5, 0.5);
		ItemBatchTask task = new ItemBatchTask(campaign, List.of(new Pair<>(new DoublePoint3(0, 0.1, 0), campaign)), null,
				false, 0, false, false, false, true, null);
		List<Reporter3> shown = BlinkingMenuButton.getInstance().hovering;
		int before = shown.size();

		task.doInBackground();

		List<Node7> built = campaign.getLibrary().getRoot().getLeaves();
		assertEquals(1, built.size());
		Cylinder2 shape = assertInstanceOf(Cylinder2.class, built.get(0));
		assertEquals(0.2, shape.getDiameter(false), 0.02, "the pipe's diameter");
		assertEquals(1.0, Math.abs(shape.getAxis(false).x), 0.01, "along the pipe");
		assertEquals(1.0, shape.getWidth(false), 0.1, "about as long as the pipe");
		assertEquals(before + 2, shown.size());
		ProgressRow progress = assertInstanceOf(ProgressRow.class, shown.get(before));
		assertEquals(100f, progress.getProgressFraction(), 1e-6);
		assertTrue(shown.get(before + 1) instanceof MessageWithActionPanel);
	}

	@Test
	void aBatchWithNoEntriesBuildsNothingAndFinishesItsCards(@TempDir Path dir) throws Exception {
		new App();
		Campaign campaign = PipeClouds.savedPipeCampaign(dir, 0.1, -0.5, 0.5);
		ItemBatchTask task = new ItemBatchTask(campaign, List.of(), null, false, 0, false, false, false, true, null);
		List<Reporter3> shown = BlinkingMenuButton.getInstance().hovering;
		int before = shown.size();

		task.doInBackground();

		assertTrue(campaign.getLibrary().getRoot().getLeaves().isEmpty());
		assertEquals(before + 2, shown.size());
		assertEquals(100f, assertInstanceOf(ProgressRow.class, shown.get(before)).getProgressFraction(), 1e-6);
	}
}
