/*
 * Places one sphere at (5, 0, 0) in a named document of a campaign rooted in a temporary folder.
 * It runs ExportFileTask.doInBackground directly on the test thread, then reads pipes.xyz back
 * from that folder. It checks the number of lines and that every point lies at distance 1 from the
 * centre.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import geom.DoublePoint3;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Exporting a document's shapes: each shape's surface is sampled into an XYZ file in the campaign's folder. */
class ExportFileTaskTest {

	@TempDir
	Path dir;

	@Test
	void writesTheSampledSphereIntoTheCampaignFolder() throws Exception {
		// Only the side effects of constructing AppContext3 are used; the instance is discarded.
		new AppContext3();
		Campaign campaign = new Campaign("test", dir, false);
		Document3 document = new Document3(null);
		document.setCampaign(campaign);
		document.setName("pipes", false);
		SphereObject sphere = new SphereObject(null, campaign);
		sphere.setSize(-1.0, false);
		sphere.moveTo(new DoublePoint3(5, 0, 0));
		document.add(sphere);

		// the confirm dialog asks whether to convert the file: closing it answers no
		Thread closer = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isVisible()) {
						window.dispose();
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.start();
		try {
			new ExportFileTask(null, null, "", document, new Message2("export"), 0.1, 0.0, false).doInBackground();
		} finally {
			closer.interrupt();
		}

		List<String> lines = Files.readAllLines(dir.resolve("pipes.xyz"));
		// The expected count is the sphere's area 4π divided by 0.1 squared, where 0.1 is the
		// value passed to the task: 4π / 0.01 ≈ 1256.6, truncated to 1256 lines.
		assertEquals((int) (4 * Math.PI / 0.01), lines.size());
		for (String line : lines) {
			String[] xyz = line.split(" ");
			double dx = Double.parseDouble(xyz[0]) - 5, dy = Double.parseDouble(xyz[1]), dz = Double.parseDouble(xyz[2]);
			assertEquals(1.0, Math.sqrt(dx * dx + dy * dy + dz * dz), 1e-4, line);
		}
	}
}
