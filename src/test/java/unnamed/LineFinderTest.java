/*
 * Tests LineFinder.findLines on a white 200 x 200 image with one-pixel black lines drawn into it.
 * Each found line is a list of pixel indices, and Grid.yOf with the image width 200 gives a
 * pixel's row.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

class LineFinderTest {

	@Test
	void findsEachDarkLineOfAnImageOnce() {
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 200);
		g.setColor(Color.BLACK);
		g.drawLine(20, 50, 180, 50);
		g.drawLine(20, 150, 180, 150);
		g.dispose();

		List<List<Integer>> lines = LineFinder.findLines(image);

		assertEquals(2, lines.size());
		for (List<Integer> line : lines) {
			int row = Grid.yOf(line.get(0), 200);
			assertTrue(row == 50 || row == 150);
			// drawLine from x 20 to 180 inclusive paints 161 pixels, so each found line holds
			// every drawn pixel once.
			assertEquals(161, line.size());
			assertTrue(line.stream().allMatch(p -> Grid.yOf(p, 200) == row));
		}
	}

	@Test
	void findsAVerticalLine() {
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 200);
		g.setColor(Color.BLACK);
		g.drawLine(100, 20, 100, 180);
		g.dispose();

		List<List<Integer>> lines = LineFinder.findLines(image);

		assertEquals(1, lines.size());
		// The vertical line from y 20 to 180 also spans 161 pixels.
		assertEquals(161, lines.get(0).size());
	}
}
