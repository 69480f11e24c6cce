/*
 * Writes a LOCATOR_V1 index for a pack folder that holds one colour image, then writes it a second
 * time. It then opens the index as a PackFile to check that the colour image still has its first
 * bytes. The second write is the case under test, because by then the index itself is the image
 * source.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.resource.PackFile;

class FileUtilTest {

	/** Once written, the index reads its images from its own file; writing it again keeps their bytes. */
	@Test
	void anIndexWrittenAgainKeepsItsImages(@TempDir Path dir) throws Exception {
		final Path pack = Files.createDirectories(dir.resolve("scan.pack"));
		Files.write(pack.resolve("color.jpg"), "first image".getBytes());
		final Path index = dir.resolve(FileFormat.LOCATOR_V1.getFileName());
		// The index sits beside the pack folder, under the format's own file name.
		final FileUtil util = new FileUtil(index, pack, null, true, FileFormat.LOCATOR_V1);
		assertTrue(util.write(null));

		assertTrue(util.write(null));
		// openAsync yields a future; get waits for the stream, which try-with-resources then
		// closes.
		try (InputStream in = PackFile.open(index, null).openAsync(ImageRequest.of("color", ColorMode2.COLOR)).get()) {
			assertArrayEquals("first image".getBytes(), in.readAllBytes());
		}
	}
}
