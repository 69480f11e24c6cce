/*
 * Checks that a TextureCache hands its own texture to the first render context that asks and a
 * separate clone, reused on later calls, to a second one, and that the EMPTY cache yields null for
 * both.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.image.BufferedImage;

import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.utils.universe.SimpleUniverse;
import org.junit.jupiter.api.Test;

class TextureCacheTest {

	@Test
	void sharesTheTextureWithTheFirstCanvasAndClonesItForOthers() {
		TextureCache cache = new TextureCache(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB));
		RenderContext first = new RenderContext(new Canvas3D(SimpleUniverse.getPreferredConfiguration()));
		RenderContext second = new RenderContext(new Canvas3D(SimpleUniverse.getPreferredConfiguration()));

		assertSame(cache.getTexture(), cache.getTextureFor(first));
		Texture clone = cache.getTextureFor(second);
		assertNotNull(clone);
		assertNotSame(cache.getTexture(), clone);
		// The clone is kept per context, so a second request from the same context returns it
		// again.
		assertSame(clone, cache.getTextureFor(second));
		// The clone keeps the source image's 4-pixel width.
		assertEquals(4, clone.getWidth());

		assertNull(TextureCache.EMPTY.getTextureFor(first));
		assertNull(TextureCache.EMPTY.getTextureFor(second), "the empty cache has nothing to clone");
	}
}
