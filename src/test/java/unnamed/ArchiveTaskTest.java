/*
 * Runs ArchiveTask directly on the calling thread and compares the file it writes in the campaign
 * folder with the marker's own export.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The background archive export: the document's measure lines are written into its campaign's folder. */
class ArchiveTaskTest {

	@TempDir
	Path dir;

	@Test
	void writesTheDocumentsMeasureLinesIntoTheCampaignFolder() throws Exception {
		// An AppContext3 is built before any Document3 is made; the test keeps that order.
		new AppContext3();
		Document3 document = new Document3(null);
		document.setCampaign(new Campaign("test", dir, false));
		document.setName("site", false);
		VertexMarker marker = new VertexMarker();
		document.add(marker);

		ArchiveTask task = new ArchiveTask(null, document, 2f, 1, 0);
		task.doInBackground();

		// The file name is the document name "site" plus ".txt" inside the campaign's folder, and
		// its lines equal the marker's export with an empty prefix and a tab separator.
		assertEquals(marker.export(null, "", "\t"), Files.readAllLines(dir.resolve("site.txt")));
		// A finished run leaves the progress at 100.
		assertEquals(100, task.getProgress());
	}
}
