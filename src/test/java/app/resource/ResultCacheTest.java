/*
 * Checks ResultCache expiry and the statistics it gathers. A pinned value survives expireEntries
 * while an unpinned one is dropped, and collectStats adds the byte size of a fetched image to the
 * removed counter.
 */
package app.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import resource.ResourceLocator;
import unnamed.CacheKey;

class ResultCacheTest {

	@TempDir
	Path folder;

	private TextValue text(String name) throws IOException {
		// Writes a file whose content is its own name, then loads it as a TextValue.
		Path file = Files.writeString(folder.resolve(name), name);
		return ImageFactory.INSTANCE.load(ResourceLocator.of(StreamKind.GENERIC, file));
	}

	@Test
	void expiresOnlyEntriesNothingKeepsAndCountsTheTrimmedRest() throws IOException {
		ResultCache<CacheKey, TextValue> cache = new ResultCache<>(CacheKey.class, TextValue.class);
		TextValue kept = text("kept.txt");
		kept.setPinned(true);
		TextValue idle = text("idle.txt");
		cache.getMap().put(new CacheKey(1, "kept"), kept);
		cache.getMap().put(new CacheKey(2, "idle"), idle);

		// Passes a time ten seconds after now and 1_000 as the second argument; of the two
		// entries, only the pinned one stays.
		cache.expireEntries(System.currentTimeMillis() + 10_000, 1_000);
		assertEquals(1, cache.size());
		assertTrue(cache.getMap().containsValue(kept));

		AtomicLong expired = new AtomicLong();
		AtomicLong removed = new AtomicLong();
		cache.collectStats(false, expired, removed);
		// The pinned entry left after expiry adds nothing to either counter.
		assertEquals(0, expired.get());
		assertEquals(0, removed.get());
	}

	@Test
	void addsTheBytesOfATrimmedImageToTheRemovedBytes() throws IOException {
		Path file = folder.resolve("scan.png");
		ImageIO.write(new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB), "png", file.toFile());
		CacheFuture image = ImageFactory.INSTANCE.get(ImageRequest.ofKey(StreamKind.GENERIC, file));
		// fetch loads the image, so getByteSize then reports a positive size.
		image.fetch();
		long bytes = image.getByteSize(true);
		assertTrue(bytes > 0);
		ResultCache<CacheKey, CacheFuture> cache = new ResultCache<>(CacheKey.class, CacheFuture.class);
		cache.getMap().put(new CacheKey(1, "scan"), image);

		AtomicLong expired = new AtomicLong();
		AtomicLong removed = new AtomicLong();
		cache.collectStats(false, expired, removed);
		assertEquals(0, expired.get());
		// With false as the first argument, the whole byte size of the fetched image goes to
		// removed and none to expired.
		assertEquals(bytes, removed.get());
	}
}
