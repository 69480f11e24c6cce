/*
 * Writes main, aux and overlay images for one scan, runs a TileLoader with a two-permit semaphore,
 * and checks that main and aux end up loaded, overlay has one observer, one message was posted and
 * one permit stays taken.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading a scan's tile images within the loader's limits. */
class TileLoaderTest {

	@TempDir
	Path folder;

	@Test
	void loadingTakesAPermitAndLoadsTheTilesImagesHeldForIt() throws Exception {
		final Candidate scan = new Candidate(folder.resolve("scan.cand"));
		scan.getImageInfo().setTitle("scan");
		for (final String name : new String[] {"main", "aux", "overlay"}) {
			ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png",
					folder.resolve("scan_" + name + ".png").toFile());
		}
		final TreeNode11 layer = new TreeNode11(scan, folder, true);
		scan.setNode(layer);
		final Semaphore permits = new Semaphore(2);
		final List<Object> messages = new ArrayList<>();

		// messages::add collects whatever the loader reports, so the test can count it.
		new TileLoader(scan, null, null, permits, messages::add, new AtomicInteger(1), new AtomicLong(),
				new ArrayList<>()).loadWithRetry();

		// Starting from 2, one permit remains taken after loading, so the loader still holds its
		// permit when the call returns.
		assertEquals(1, permits.availablePermits());
		assertTrue(layer.request(ImageRequest.MAIN).isLoaded());
		assertTrue(layer.request(ImageRequest.AUX).isLoaded());
		assertEquals(1, layer.request(ImageRequest.OVERLAY).getObserverCount());
		assertEquals(1, messages.size());
	}
}
