package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;

import geom.Attribute;
import org.junit.jupiter.api.Test;

/** Solid-colour images: a filled image comes out as a BufferedImage of its size, every pixel in its colour. */
class ImageBaseTest {

	@Test
	void filledImageHasItsSizeAndColour() {
		Color orange = new Color(250, 120, 10);
		BufferedImage image = ImageBase.createFilled(4, 3, Attribute.of(orange)).toBufferedImage();
		assertEquals(4, image.getWidth());
		assertEquals(3, image.getHeight());
		// The alpha byte is masked off, so only RGB is compared, at the far corner (3, 2).
		assertEquals(orange.getRGB() & 0xFFFFFF, image.getRGB(3, 2) & 0xFFFFFF);
	}
}
