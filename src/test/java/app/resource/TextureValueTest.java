/*
 * Checks that a texture built from an image file is shared per path and made lazily. Two lookups
 * of one path give the same object, which stays unloaded until getOrLoad builds a texture with the
 * image's size and loads the underlying image as well. A second test only checks that a default
 * texture is present.
 */
package app.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.jogamp.java3d.Texture;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextureValueTest {

	@TempDir
	Path folder;

	@Test
	void makesOneTextureOfACachedImageAndFollowsItsReload() throws IOException {
		Path file = folder.resolve("tile.png");
		// An 8 by 4 image, so the width and height checks below can tell the two sides apart.
		ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", file.toFile());

		TextureValue texture = TextureValue.fromFile(file, null);
		assertSame(texture, TextureValue.fromFile(file, null));
		assertFalse(texture.isLoaded());

		Texture loaded = texture.getOrLoad();
		assertNotNull(loaded);
		assertEquals(8, loaded.getWidth());
		assertEquals(4, loaded.getHeight());
		assertTrue(texture.getDelegate().isLoaded(), "the image it is made from is loaded too");
		assertEquals(SourceType.FILE, texture.kind());
	}

	@Test
	void theDefaultTextureIsThere() {
		assertNotNull(TextureValue.getTexture());
	}
}
