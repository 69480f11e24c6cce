/*
 * Tests how ImageLocator finds the file for a request under an images folder. For a candidate
 * titled "scan", the PREVIEW request finds scan_preview.png. The TILE request has no file and
 * gives a resource that is not present.
 */
package app.resource;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.Candidate;
import unnamed.ImageRequest;

class ImageLocatorTest {

	@TempDir
	Path folder;

	@Test
	void findsTheImageOfARequestInAnyImageFormatUnderTheRoot() throws IOException {
		Candidate scan = new Candidate(folder.resolve("scan.cand"));
		// The title is what the file name scan_preview.png is matched against.
		scan.getImageInfo().setTitle("scan");
		Files.createDirectories(folder.resolve("images"));
		// The bytes are not a real PNG; only the file's name and location are checked.
		Files.write(folder.resolve("images/scan_preview.png"), new byte[] { 1, 2, 3 });
		ImageLocator locator = new ImageLocator(scan.getSource(), folder.resolve("images"));

		Resource preview = locator.load(ImageFactory.instance, ImageRequest.PREVIEW);
		assertTrue(preview.isPresent());
		assertTrue(preview.getPath().endsWith("scan_preview.png"));
		assertFalse(locator.load(ImageFactory.instance, ImageRequest.TILE).isPresent());
	}
}
