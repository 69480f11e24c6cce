/*
 * Checks the reference-counted image cache. A load reads a file and files the image under a key,
 * acquiring the same key returns the cached image without reading it again, and each release drops
 * one reference until the entry is removed.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageCacheTest {

    @Test
    void loadsCountsReferencesAndReleases(@TempDir Path dir) throws Exception {
        BufferedImage source = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
        source.setRGB(3, 2, 0x00FF8800);
        File file = dir.resolve("tile.png").toFile();
        ImageIO.write(source, "png", file);

        ImageCache cache = new ImageCache();
        BufferedImage loaded = cache.loadImage("tile", file.getPath());
        assertEquals(7, loaded.getWidth());
        assertEquals(0x00FF8800, loaded.getRGB(3, 2) & 0xFFFFFF);
        assertSame(loaded, cache.acquire("tile", file.getPath())); // second reference, no reload

        // Two references were taken, so the first release keeps the image and the second removes
        // it.
        cache.release("tile");
        assertSame(loaded, cache.getImage("tile"));
        cache.release("tile");
        assertNull(cache.getImage("tile"));

        // Loading from a URL also files the image under its key.
        BufferedImage fromUrl = cache.loadFromUrl("url", file.toURI().toURL());
        assertEquals(5, fromUrl.getHeight());
        assertSame(fromUrl, cache.getImage("url"));
    }

    @Test
    void missingFileIsNotCached(@TempDir Path dir) {
        ImageCache cache = new ImageCache();
        // A failed load returns null and leaves no entry behind.
        assertNull(cache.loadImage("none", dir.resolve("missing.png").toString()));
        assertNull(cache.getImage("none"));
    }
}
