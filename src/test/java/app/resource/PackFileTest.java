/*
 * Tests PackFile, which serves the files of a pack folder through an index. FileUtil writes a
 * LOCATOR_V1 index for a folder of two files. Opened from that index, the pack is indexed, has two
 * keys, streams the bytes of the entry a request names, and throws MissingEntryException for a
 * request with no entry. A path that is not an index is refused, and a file with the legacy
 * extension but no index opens with no entries.
 */
package app.resource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.ColorMode2;
import unnamed.FileFormat;
import unnamed.FileUtil;
import unnamed.ImageRequest;
import unnamed.MissingEntryException;

class PackFileTest {

	@TempDir
	Path dir;

	@Test
	void servesEachImageOfAnIndexedPack() throws Exception {
		final Path pack = Files.createDirectories(dir.resolve("scan.pack"));
		Files.write(pack.resolve("color.jpg"), "first image".getBytes());
		Files.write(pack.resolve("depth.png"), "second".getBytes());
		final Path index = dir.resolve("index").resolve(FileFormat.LOCATOR_V1.getFileName());
		// The two entries hold plain text, not image data; the pack must hand the bytes back
		// unchanged.
		assertTrue(new FileUtil(index, pack, null, true, FileFormat.LOCATOR_V1).write(null));

		final PackFile file = PackFile.open(index, null);
		assertTrue(file.isIndexed());
		assertEquals(2, file.keys().count());
		// try-with-resources closes the entry's stream once its bytes have been read.
		try (InputStream in = file.openAsync(ImageRequest.of("depth", ColorMode2.COLOR)).get()) {
			assertArrayEquals("second".getBytes(), in.readAllBytes());
		}
		assertThrows(MissingEntryException.class, () -> file.openAsync(ImageRequest.STENCIL));
	}

	@Test
	void refusesOtherFilesAndHasNoEntriesForABrokenIndex() throws Exception {
		assertThrows(IllegalArgumentException.class, () -> PackFile.open(dir.resolve("scan.jpg"), null));
		// The file has the legacy extension, but its content is not an index.
		final Path broken = Files.write(dir.resolve("old" + FileFormat.LOCATOR_LEGACY.getExtension().getDotted()),
				"no index".getBytes());
		final PackFile file = PackFile.open(broken, null);
		assertFalse(file.isIndexed());
		assertFalse(file.hasEntries());
	}
}
