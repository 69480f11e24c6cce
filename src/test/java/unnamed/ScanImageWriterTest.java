/*
 * Checks the image written from a render buffer of 4 by 2 cells. The cells fold into a 2 by 1
 * image read back with ImageIO. Each pixel averages the colours of the hit cells in its 2 by 2
 * block, a block with no hit keeps zero alpha, and progress is reported once, at 100. A second
 * write with a heading of pi moves the filled pixel across.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The scan image the test renderer writes from its rendered cells. */
class ScanImageWriterTest {

	@TempDir
	Path folder;

	@Test
	void eachPixelAveragesTheHitCellsOfItsBlockAndMissesStayTransparent() throws Exception {
		final RenderBuffer buffer = new RenderBuffer();
		buffer.width = buffer.outWidth = 4;
		buffer.height = buffer.outHeight = 2;
		// Built from the same 2 and angle that both write calls below receive.
		buffer.table = ProjectionTables.buildTable(2, -Math.PI / 2);
		// Pixel 0 covers cells 0, 1, 4 and 5, of which 0, 1 and 4 are hits. Pixel 1 covers cells
		// 2, 3, 6 and 7, none of which is hit.
		buffer.hit = new boolean[] { true, true, false, false, true, false, false, false };
		buffer.colorsCopy = new int[] { 0xff0000, 0x0000ff, 0, 0, 0xff0000, 0, 0, 0 };
		buffer.shadeBytes = new byte[] { (byte) 255, (byte) 255, 0, 0, (byte) 255, 0, 0, 0 };
		final List<Integer> percents = new ArrayList<>();

		// The progress callback collects every percentage reported into the list.
		final Path file = ScanImageWriter.write(percents::add, 0.0, 0.0, null, 0.0f, buffer, 2, -Math.PI / 2, folder,
				"scan", false, 0, true, false, 255, false, null);

		final BufferedImage image = ImageIO.read(file.toFile());
		assertEquals(2, image.getWidth());
		assertEquals(1, image.getHeight());
		// Red is (255 + 0 + 255) / 3 = 170 = 0xaa and blue is (0 + 255 + 0) / 3 = 85 = 0x55, at
		// full alpha.
		assertEquals(0xffaa0055, image.getRGB(0, 0), "two red cells and a blue one");
		assertEquals(0, image.getRGB(1, 0) >>> 24);
		assertEquals(List.of(100), percents);

		// Heading pi instead of 0: in the 2 pixel wide image the filled pixel moves from x 0 to x
		// 1.
		final Path turned = ScanImageWriter.write(p -> {}, Math.PI, 0.0, null, 0.0f, buffer, 2, -Math.PI / 2, folder,
				"turned", false, 0, true, false, 255, false, null);
		assertEquals(0xffaa0055, ImageIO.read(turned.toFile()).getRGB(1, 0), "half a turn moves it half the width");
	}
}
