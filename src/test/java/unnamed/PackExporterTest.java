/*
 * Runs the image export of a pack folder until it fails, then checks what the export built before
 * the failure. Two small PNG files go in the pack folder. The NullPointerException is traced to
 * the first stack frame inside PackExporter. The pack's root node must already carry the pack as
 * its metadata.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PackExporterTest {

	/** The export builds the pack's node and goes on to the output folder, whose name is a hidden string. */
	@Test
	void exportWithImagesGetsThePackAndStopsAtTheHiddenFolderName(@TempDir Path dir) throws Exception {
		Path folder = Files.createDirectories(dir.resolve("site.pack"));
		for (String name : new String[] { "a.png", "b.png" })
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", folder.resolve(name).toFile());
		Candidate pack = new Candidate(folder);
		File dest = dir.resolve("out").resolve("export").toFile();

		NullPointerException stop = assertThrows(NullPointerException.class,
				() -> new PackExporter().exportWithImages(pack, dest));
		// Only frames of PackExporter count, so the check still holds when the exception is thrown
		// deeper, inside a library call.
		assertEquals("resolveParentPath", Stream.of(stop.getStackTrace())
				.filter(frame -> frame.getClassName().equals(PackExporter.class.getName())).findFirst().get().getMethodName());
		TreeNode11 node = pack.getRoot(false);
		assertSame(pack, node.getMeta());
		// The home is the temp folder that holds site.pack, not the pack folder itself.
		assertEquals(dir.toAbsolutePath(), node.getHome());
	}
}
