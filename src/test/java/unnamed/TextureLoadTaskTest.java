/*
 * Drives a TextureLoadTask step by step: load, then the low-resolution, texture and original
 * loaders, then finish. At medium quality the low-resolution image and the texture load but not
 * the original; at high quality the original loads and the other two are null.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.resource.CacheFuture;
import app.resource.TextureValue;

/** A view's preview: the low-resolution image first, then the cached texture, or the original at the top quality. */
class TextureLoadTaskTest {

	@TempDir
	Path folder;

	@AfterEach
	void restoreQuality() {
		// Quality is a static setting, so it is put back to HIGH after each test to keep one
		// test's MEDIUM out of the next.
		RenderSettings.setQuality(QualityLevel.HIGH);
	}

	private TreeNode11 layerWith(String... images) throws Exception {
		final Candidate scan = new Candidate(folder.resolve("scan.cand"));
		scan.getImageInfo().setTitle("scan");
		// Image i is 8 times (i + 1) pixels wide, so the files are 8, 16 and 24 wide in the order
		// given, which tells them apart by width.
		for (int i = 0; i < images.length; i++)
			ImageIO.write(new BufferedImage(8 * (i + 1), 4, BufferedImage.TYPE_INT_RGB), "png",
					folder.resolve("scan_" + images[i] + ".png").toFile());
		return new TreeNode11(scan, folder, true);
	}

	@Test
	void theLowResolutionImageComesFirstThenTheCachedTexture() throws Exception {
		RenderSettings.setQuality(QualityLevel.MEDIUM);
		final TreeNode11 layer = layerWith("plain", "alt", "base");
		final Set<PreviewStore> waiting = new HashSet<>();
		final PreviewStore host = new PreviewStore("view", waiting);
		final TextureLoadTask task = new TextureLoadTask(host, layer, ImageRequest.PLAIN, 1);
		// Fetching the alternate entry first has it in the layer's cache before the task asks for
		// it.
		layer.getCached(task.altKey).fetch();

		task.load(null, null);
		final CacheFuture low = task.loadAltImage();
		final TextureValue texture = task.loadTexture();
		assertNull(task.loadImage(), "the original is loaded at the top quality only");
		assertFalse(waiting.contains(host));

		assertTrue(task.finish().get(10, TimeUnit.SECONDS), "the low-resolution image is shown");
		assertTrue(low.isLoaded());
		// Width 24 is the third file, base, so the texture was made from that image.
		assertEquals(24, texture.getSize().width);
	}

	@Test
	void theTopQualityLoadsTheOriginalAndNoMadeSizes() throws Exception {
		final TreeNode11 layer = layerWith("plain");
		final TextureLoadTask task = new TextureLoadTask(new PreviewStore("view", null), layer, ImageRequest.PLAIN, 2);

		task.load(null, null);
		assertNull(task.loadAltImage());
		assertNull(task.loadTexture());
		final CacheFuture original = task.loadImage();
		assertNotNull(original);

		assertFalse(task.finish().get(10, TimeUnit.SECONDS));
		// Width 8 identifies the plain image, the only one written for this layer.
		assertEquals(8, original.getImage().getWidth());
	}
}
