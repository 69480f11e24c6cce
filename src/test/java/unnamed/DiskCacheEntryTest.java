/*
 * The first test sets two bits of a 4096-bit state, compresses it and restores it, comparing the
 * size and the backing words. The second writes three bytes to the entry's file in a temporary
 * directory and copies it into a store that already holds 10 bytes. It expects a return of 3, a
 * manifest line of name, offset and length, and a store grown to 13 bytes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The disk-backed tile cache: compressed voxel state, chunk files copied into a store with a manifest. */
class DiskCacheEntryTest {

	@TempDir
	Path dir;

	@Test
	void compressesTheStateAndRestoresIt() throws Exception {
		DiskCacheEntry entry = new DiskCacheEntry(new CacheSlot("r4"));
		CacheState state = new CacheState(4096);
		state.set(3, true);
		state.set(4000, true);
		entry.setState(state);
		// Bits 3 and 4000 lie far apart, so both ends of the word array must survive the round
		// trip.
		assertTrue(entry.compressState() > 0);
		CacheState restored = entry.takeOrLoadState();
		assertEquals(4096, restored.size());
		assertArrayEquals(state.getWords(), restored.getWords());
	}

	@Test
	void copiesItsFileIntoTheStoreAndListsItInTheManifest() throws Exception {
		DiskCacheEntry entry = new DiskCacheEntry(new CacheSlot("r4"));
		entry.setDirectory(dir);
		Files.write(entry.getFile().toPath(), new byte[] { 1, 2, 3 });
		StringBuilder manifest = new StringBuilder();
		ByteArrayOutputStream store = new ByteArrayOutputStream();
		store.write(new byte[10]);
		// The offset 10 matches the store's current size, so the manifest records "r4 10 3" and
		// the three copied bytes take the store from 10 to 13.
		assertEquals(3, entry.copyFileTo(manifest, store, 10, " ", "r", new StatsRecorder(null)));
		assertEquals("r4 10 3\n", manifest.toString());
		assertEquals(13, store.size());
	}
}
