/*
 * Loads a 3000 by 1000 image and checks that TiledImageGroup splits it into textured tiles, the
 * last holding the width left after a 2048-pixel tile.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ImageComponent2D;
import org.jogamp.java3d.Shape3D;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.resource.CacheFuture;
import app.resource.ImageFactory;

class TiledImageGroupTest {

	@TempDir
	Path folder;

	@Test
	void largeImageIsShownAsTexturedTilesOf2048Pixels() throws IOException {
		Path file = folder.resolve("big.png");
		ImageIO.write(new BufferedImage(3000, 1000, BufferedImage.TYPE_INT_RGB), "png", file.toFile());
		CacheFuture future = ImageFactory.instance.load(file);
		future.toBufferedImage();
		TiledImageGroup view = new TiledImageGroup();

		BranchGroup tiles = view.buildTiles(true, future, null, 1.0, new Page(), null);

		assertNotNull(tiles);
		// 3000 pixels across need two tiles of at most 2048, and 1000 rows fit in one, giving 2.
		assertEquals(2, tiles.numChildren());
		Shape3D last = (Shape3D) tiles.getChild(1);
		ImageComponent2D image = (ImageComponent2D) last.getAppearance().getTexture().getImage(0);
		// The second tile covers columns 2048 to 2999, 952 pixels.
		assertEquals(3000 - 2048, image.getWidth(), "the last tile shows the rest of the image");
		assertEquals(1, view.numChildren());
	}
}
