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
 * Job: a layout batch builds a shape from the point layer of each entry's campaign and files it into the document;
 * it reports on the message button's cards: its progress card is done and a closing card follows.
 */
class ItemBatchTaskTest {

	/** In an App: a campaign whose point layer is a scanned pipe along x, with an element tree on its library. */
	private static Campaign pipeCampaign(Path dir) {
		new App();
		Indexer[] layer = new Indexer[1];
		Campaign campaign = new Campaign("test", dir, false) {
			@Override
			public SettingsBase getItem(ProjectDocument document) {
				return layer[0];
			}
		};
		ChainData cloud = PipeClouds.pipeAlongX(campaign, 0.1, -0.5, 0.5);
		layer[0] = new Indexer(campaign, null, "pipe", "", true) {
			@Override
			public synchronized ConverterBase getConverter() {
				return cloud;
			}
		};
		new ElementBuilder(campaign.getLibrary().getRoot());
		return campaign;
	}

	@Test
	void theBatchBuildsAShapeFromTheCampaignsCloudAndReportsOnCards(@TempDir Path dir) {
		Campaign campaign = pipeCampaign(dir);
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
		assertEquals(before + 2, shown.size());
		ProgressRow progress = assertInstanceOf(ProgressRow.class, shown.get(before));
		assertEquals(100f, progress.getProgressFraction(), 1e-6);
		assertTrue(shown.get(before + 1) instanceof MessageWithActionPanel);
	}
}
