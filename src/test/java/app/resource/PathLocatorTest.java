/*
 * Exercises resource loaders against real files in a JUnit temporary folder: a PathLocator rooted
 * at a folder, a ZipEntryLoader over an archive, the FAILED locator, and a ResourceKey that opens
 * a byte range of a file. Each test loads through ImageFactory.INSTANCE and reads content through
 * getContent().openStream(). For lookups that miss, it checks either for an empty stream or for a
 * FileNotFoundException.
 */
package app.resource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import resource.ResourceKey;
import unnamed.AppInfo;
import unnamed.LongRange;

class PathLocatorTest {

	@TempDir
	Path folder;

	/**
	 * Reads the whole content, and try-with-resources closes the stream even if reading fails.
	 */
	private static byte[] read(Resource resource) throws IOException {
		try (InputStream in = resource.getContent().openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	void opensFilesOfAFolderAndTellsMissingOnes() throws IOException {
		byte[] data = "depth 1.5".getBytes(StandardCharsets.UTF_8);
		Files.createDirectories(folder.resolve("scans"));
		Files.write(folder.resolve("scans/a.txt"), data);
		PathLocator locator = new PathLocator(StreamKind.GENERIC, folder);

		// The relative path is looked up under the folder the locator was built with.
		Resource found = locator.load(ImageFactory.INSTANCE, Paths.get("scans/a.txt"));
		assertTrue(found.isPresent());
		assertEquals(SourceType.FILE, found.getType());
		assertEquals(data.length, found.getFileSize());
		assertArrayEquals(data, read(found));
		assertArrayEquals(data, Resource.openStream(StreamKind.GENERIC, folder.resolve("scans/a.txt")).readAllBytes());

		// A missing file gives a Resource that is not present but still opens, with zero bytes.
		Resource missing = locator.load(ImageFactory.INSTANCE, Paths.get("scans/b.txt"));
		assertFalse(missing.isPresent());
		assertEquals(0, read(missing).length);
	}

	@Test
	void opensEntriesOfAZipArchive() throws IOException {
		Path zip = folder.resolve("pack.zip");
		// Closing the output stream finishes the archive before the loader opens it.
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("img/tile.png"));
			out.write(new byte[] { 1, 2, 3 });
			out.closeEntry();
		}
		ZipEntryLoader loader = new ZipEntryLoader(zip);

		Resource entry = loader.load(ImageFactory.INSTANCE, Paths.get("img/tile.png"));
		assertEquals(SourceType.ZIP_STREAM, entry.getType());
		assertTrue(entry.checkExists(true));
		assertArrayEquals(new byte[] { 1, 2, 3 }, read(entry));
		Resource missing = loader.load(ImageFactory.INSTANCE, Paths.get("img/other.png"));
		assertFalse(missing.checkExists(true));
		// Unlike the folder case, a missing zip entry throws when its stream is opened instead of
		// giving empty content.
		assertThrows(FileNotFoundException.class, () -> missing.getContent().openStream());
	}

	@Test
	void failedLookUpGivesAnEmptyResource() throws IOException {
		Resource failed = Locator.FAILED.load(ImageFactory.INSTANCE, "no such image");
		assertFalse(failed.isPresent());
		assertEquals(0, read(failed).length);
	}

	@Test
	void opensAByteRangeOfAFile() throws IOException {
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		Path file = folder.resolve("cloud.bin");
		Files.write(file, data);

		// The range 10 to 20 yields ten bytes; because each byte holds its own index, they read 10
		// through 19.
		Resource range = new ResourceKey<>(StreamKind.GENERIC, file, new LongRange(10, 20), AppInfo.BINARY)
				.open(ImageFactory.INSTANCE);
		assertTrue(range.isPresent());
		assertEquals(10, range.getSize(true));
		assertArrayEquals(new byte[] { 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 }, read(range));

		// The range 90 to 120 runs past the end of the 100-byte file, and the result is reported
		// as absent with empty content.
		Resource beyond = new ResourceKey<>(StreamKind.GENERIC, file, new LongRange(90, 120), AppInfo.BINARY)
				.open(ImageFactory.INSTANCE);
		assertFalse(beyond.isPresent());
		assertEquals(0, read(beyond).length);
	}
}
