/*
 * Checks that ImagePanel4 paints its image scaled to the panel's width while keeping its
 * proportions.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** The image panel draws its image scaled to fit, keeping its proportions. */
class ImagePanel4Test {

	@Test
	void drawsTheImageScaledToFitItsWidth() {
		BufferedImage red = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
		Graphics2D r = red.createGraphics();
		r.setColor(Color.RED);
		r.fillRect(0, 0, 4, 2);
		ImagePanel4 panel = new ImagePanel4(red);
		panel.setSize(40, 40);
		BufferedImage screen = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = screen.createGraphics();
		g.setClip(0, 0, 40, 40);
		panel.paint(g);
		// A 4 by 2 image in a 40 by 40 panel is scaled by 10 to 40 by 20. The pixel at (38, 18) is
		// red, while row 30 lies below the image.
		assertEquals(Color.RED.getRGB(), screen.getRGB(38, 18));
		assertNotEquals(Color.RED.getRGB(), screen.getRGB(10, 30), "the lower half stays free");
	}
}
