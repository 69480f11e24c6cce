/*
 * Tests the image cache ImageFactory.INSTANCE and its entry types. A file request returns one
 * shared CacheFuture, reads the size without decoding, decodes on fetch and decodes again after
 * unload. A request with an ImageRegion returns only that crop. MemoryImage wraps an image already
 * in memory and can save it, and FutureImage takes its image from a KeyedLoader, giving null once
 * the loader's future is cancelled.
 */
package app.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.Holder;
import unnamed.KeyedLoader;

import unnamed.ImageFormat;

class ImageFactoryTest {

	@TempDir
	Path folder;

	/**
	 * Red is 10 * x and green is 10 * y, so each colour encodes its position: (5, 3) is red 50,
	 * green 30. Widths and heights up to 26 keep these values within one byte.
	 */
	private static BufferedImage gradient(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, (x * 10) << 16 | (y * 10) << 8);
			}
		}
		return image;
	}

	@Test
	void decodesAFileOnDemandAndKeepsOneEntryPerRequest() throws IOException {
		Path file = folder.resolve("scan.png");
		ImageIO.write(gradient(12, 8), "png", file.toFile());

		CacheFuture image = ImageFactory.INSTANCE.get(ImageRequest.ofKey(StreamKind.GENERIC, file));
		// Making an equal request again returns the same entry, not a new one.
		assertSame(image, ImageFactory.INSTANCE.get(ImageRequest.ofKey(StreamKind.GENERIC, file)));
		assertEquals(12, image.getWidth());
		assertEquals(8, image.getHeight());
		assertFalse(image.isLoaded(), "the size is read without decoding");

		BufferedImage decoded = image.fetch();
		// The mask drops the alpha byte that getRGB sets.
		assertEquals((5 * 10) << 16 | (3 * 10) << 8, decoded.getRGB(5, 3) & 0xFFFFFF);

		image.unload(false);
		assertFalse(image.isLoaded());
		// After unload, the next fetch decodes the file again and gives the same pixels.
		assertEquals(decoded.getRGB(5, 3), image.fetch().getRGB(5, 3));
	}

	@Test
	void cropsARegionOfTheWholeImage() throws IOException {
		Path file = folder.resolve("photo.png");
		ImageIO.write(gradient(12, 8), "png", file.toFile());

		CacheFuture region = ImageFactory.INSTANCE.get(ImageRequest.ofKeyPolicyTransform(StreamKind.GENERIC, file,
				ImagePolicy.ANY, new ImageRegion(2, 3, 4, 5)));
		BufferedImage part = region.fetch();
		assertEquals(4, part.getWidth());
		assertEquals(5, part.getHeight());
		// The crop's first pixel is pixel (2, 3) of the whole image: red 20, green 30.
		assertEquals((2 * 10) << 16 | (3 * 10) << 8, part.getRGB(0, 0) & 0xFFFFFF);
	}

	@Test
	void wrapsAnImageInMemoryAndSavesIt() throws IOException {
		BufferedImage picture = gradient(6, 4);
		CacheFuture wrapped = MemoryImage.wrap(picture);
		assertTrue(wrapped.isLoaded());
		assertEquals(6, wrapped.getWidth());

		File target = folder.resolve("saved.png").toFile();
		CacheFuture saved = wrapped.saveTo(target, ImageFormat.PNG);
		assertTrue(target.isFile());
		assertEquals(picture.getRGB(5, 3), saved.fetch().getRGB(5, 3));
	}

	@Test
	void takesAnImageFromAnAsyncLoaderAndNoneWhenItIsCancelled() throws IOException {
		// Runnable::run as the executor runs each load at once on the calling thread, so fetch
		// does not wait on another thread.
		KeyedLoader<Integer, BufferedImage> loader = new KeyedLoader<>(Runnable::run) {
			@Override
			protected BufferedImage load(Integer width) {
				return gradient(width, 2);
			}
		};
		FutureImage image = new FutureImage(loader, 5, ImagePolicy.ANY);
		assertEquals(5, image.fetch().getWidth());

		FutureImage cancelled = new FutureImage(loader, 3, ImagePolicy.ANY);
		// Puts in a holder of a future that is never completed and then cancels it, so fetch has
		// no image and returns null.
		cancelled.future = new Holder<>(new CompletableFuture<>(), "never made");
		cancelled.future.cancel();
		assertNull(cancelled.fetch());
	}
}
