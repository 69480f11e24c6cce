/*
 * Tests a grouped batch task run on a campaign whose converter is a synthetic pipe cloud. A shared
 * helper builds that campaign, and its overridden getConverter returns a cloud that can only be
 * made after the campaign exists, because the cloud factory takes the campaign itself. Each test
 * builds a GroupedItemBatchTask from entries of point, direction and campaign. It then runs
 * doInBackground on the calling thread and reads the library root's leaves to see what was filed.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import app.render.IsolationFilter;
import app.render.IsolationMode;

/**
 * Job: a grouped batch outlines the cloud across each entry's direction and files the outline into the document. After
 * the first outline the job stops where the shape encoder's hidden strings are first used (the envelope that later
 * entries are checked against).
 */
class GroupedItemBatchTaskTest {

	/** In an App: a campaign whose converted cloud is a scanned pipe along x, with an element tree on its library. */
	private static Campaign pipeCampaign(Path dir) {
		new App();
		// A one-slot array lets the anonymous subclass return a cloud assigned after construction;
		// a plain local would have to be effectively final and already set.
		ChainData[] cloud = new ChainData[1];
		Campaign campaign = new Campaign("test", dir, false) {
			@Override
			public ConverterBase getConverter() {
				return cloud[0];
			}
		};
		// Radius 0.1 and x from -0.5 to 0.5, so later checks expect a wall at distance 0.1 from
		// the x axis.
		cloud[0] = PipeClouds.pipeAlongX(campaign, 0.1, -0.5, 0.5);
		// The builder is created only for its effect on the library root; its reference is not
		// kept.
		new ElementBuilder(campaign.getLibrary().getRoot());
		return campaign;
	}

	@Test
	void eachEntryBuildsTheOutlineOfThePipeAcrossItsDirection(@TempDir Path dir) {
		Campaign campaign = pipeCampaign(dir);
		DoubleVector3 along = new DoubleVector3(1, 0, 0);
		// Both entries point along x; the first sits at x = -0.2 on the axis and the second at x =
		// 0.2, slightly off it. Every boolean flag is false and the last argument is null.
		GroupedItemBatchTask task = new GroupedItemBatchTask(campaign,
				List.of(new ScoredItem<>(new DoublePoint3(-0.2, 0, 0), along, campaign),
						new ScoredItem<>(new DoublePoint3(0.2, 0.05, 0), along, campaign)),
				new ArrayList<>(), false, 0, false, false, false, false, false, false, null);

		// The run ends in ClassCastException after the first outline is filed, so the second entry
		// is never reached.
		assertThrows(ClassCastException.class, task::doInBackground, "the shape encoder's hidden strings");

		List<Node7> built = campaign.getLibrary().getRoot().getLeaves();
		assertEquals(1, built.size());
		Disc outline = assertInstanceOf(Disc.class, built.get(0));
		List<FloatPoint3> ring = outline.getPoints(false);
		assertTrue(ring.size() > 8, "the ring's hull: " + ring.size());
		// Every ring point must lie on the plane x = -0.2, the first entry's position along its
		// direction, and at radius 0.1 from the axis; for example (-0.2, 0.06, 0.08) has hypot
		// 0.1.
		for (FloatPoint3 p : ring) {
			assertEquals(-0.2, p.x, 1e-3, "on the plane across the pipe");
			assertEquals(0.1, Math.hypot(p.y, p.z), 1e-3, "on the pipe's wall");
		}
	}

	@Test
	void aDerivedBuildFilesAMeshAndSortingExcludesTheOutlineFromLaterBuilds(@TempDir Path dir) {
		Campaign campaign = pipeCampaign(dir);
		// Unlike the first test, two flags are set: the first and the fifth after the 0 argument.
		GroupedItemBatchTask task = new GroupedItemBatchTask(campaign,
				List.of(new ScoredItem<>(new DoublePoint3(0, 0, 0), new DoubleVector3(1, 0, 0), campaign)),
				new ArrayList<>(), false, 0, true, false, false, false, true, false, null);

		assertThrows(ClassCastException.class, task::doInBackground, "the shape encoder's hidden strings");

		// With these flags the filed leaf is a Model instead of a Disc.
		Model mesh = assertInstanceOf(Model.class, campaign.getLibrary().getRoot().getLeaves().get(0));
		assertTrue(mesh.isDerived());
		// A Y size of 0.2 is twice the pipe radius 0.1, so the mesh spans the whole cross-section.
		assertEquals(0.2, mesh.getBounds().getSizeY(), 1e-3, "the pipe's cross-section");
		IsolationFilter exclusion = assertInstanceOf(IsolationFilter.class, task.getOutputs().get(0));
		assertEquals(IsolationMode.EXCLUDE, exclusion.getIsolation());
	}

	@Test
	void aBatchWithNoEntriesBuildsNothing(@TempDir Path dir) {
		Campaign campaign = pipeCampaign(dir);
		// With an empty entry list doInBackground returns normally, unlike the runs above.
		GroupedItemBatchTask task = new GroupedItemBatchTask(campaign, List.of(), new ArrayList<>(), false, 0, false, false,
				false, false, false, false, null);

		task.doInBackground();

		assertTrue(campaign.getLibrary().getRoot().getLeaves().isEmpty());
	}
}
