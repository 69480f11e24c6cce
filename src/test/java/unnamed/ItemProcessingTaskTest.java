/*
 * Runs the processing task directly on the calling thread over two items, the first with no
 * document, at a unit scale of 0.001. It then checks the sphere's transform diagonal and that the
 * document and item point at each other.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each shared item's document runs through the campaign: its items take the unit scale and it stays the item's. */
class ItemProcessingTaskTest {

	@TempDir
	Path dir;

	@Test
	void theItemsOfEachDocumentAreScaledAndTheDocumentCommittedToItsItem() {
		Campaign campaign = new Campaign("test", dir, false);
		Document3 doc = new Document3();
		SphereObject sphere = new SphereObject(null, campaign);
		doc.attach(sphere, false);
		Item4 item = new Item4(dir.resolve("model.dat"), ItemKind.ImportedFiles, campaign);
		item.setDocument(doc);
		// The item with no document is listed first, so the task has to pass over it and still
		// reach the next item.
		Item4 empty = new Item4(dir.resolve("empty.dat"), ItemKind.ImportedFiles, campaign);

		new ItemProcessingTask(campaign, List.of(empty, item), 0.001, false).doInBackground();

		// Starting from a fresh sphere, the scale 0.001 lands on the transform diagonal; m00 and
		// m22 check the x and z entries.
		assertEquals(0.001, sphere.getLocalTransform().m00, 1e-12);
		assertEquals(0.001, sphere.getLocalTransform().m22, 1e-12);
		assertSame(item, doc.getType());
		assertSame(doc, item.getDocument());
	}
}
