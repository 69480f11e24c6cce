/*
 * Creates empty files in a temporary folder and adds them to a MediaCollection.Files. It checks
 * the index addMedia returns, that duplicates are refused, the item type chosen by extension, and
 * which item is current after removals.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The media of a node as the media browser adds, lists and removes them. */
class MediaCollectionTest {

	@Test
	void filesAreAddedOnceAndTheirKindFollowsTheExtension(@TempDir Path dir) throws Exception {
		Path image = Files.createFile(dir.resolve("a.png"));
		Path video = Files.createFile(dir.resolve("b.MP4"));
		MediaCollection c = new MediaCollection.Files();
		// addMedia returns the item's index: 0, then 1. Adding a.png again returns its existing
		// index 0 without growing the list, and a missing file returns -1.
		assertEquals(0, c.addMedia(image, false, true));
		assertEquals(1, c.addMedia(video, false, false));
		assertEquals(0, c.addMedia(image, false, false), "the same file is not added twice");
		assertEquals(2, c.getItems().size());
		assertInstanceOf(ImageItem.class, c.getItems().get(0));
		// The upper-case "b.MP4" still becomes a VideoItem, so the extension is matched without
		// regard to case.
		assertInstanceOf(VideoItem.class, c.getItems().get(1));
		assertEquals(image, c.getCurrentItem().getLocation());
		assertEquals(-1, c.addMedia(dir.resolve("missing.jpg"), false, true));
	}

	@Test
	void removingTheCurrentItemMakesItsNeighbourCurrent(@TempDir Path dir) throws Exception {
		MediaCollection c = new MediaCollection.Files();
		c.addMedia(Files.createFile(dir.resolve("1.jpg")), false, false);
		c.addMedia(Files.createFile(dir.resolve("2.jpg")), false, true);
		// Removing index 1 (2.jpg) leaves 1.jpg as the current item. Removing that last item
		// leaves none, so getCurrentItem returns null.
		c.removeMedia(1, true);
		assertEquals("1.jpg", c.getCurrentItem().getName());
		c.removeMedia(0, true);
		assertNull(c.getCurrentItem());
	}
}
