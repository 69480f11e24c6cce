/*
 * Builds a band node for a scan layer, puts a matching PNG in the scan folder, attaches the band
 * to a live Java 3D scene, and checks the band's texture. Showing the band loads that image as its
 * texture, and hiding it clears the texture again. The test also shows that two bands built with
 * the same arguments share one geometry object. The image loads off the test thread, so the test
 * polls visibleFlag before it checks the texture.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Locale;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.VirtualUniverse;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A band of the panorama sphere, textured with its scan layer's image of that band. */
class GlowRingNodeTest {

	@TempDir
	Path folder;

	@Test
	void aShownBandLoadsItsLayersImageAndDropsItWhenHidden() throws Exception {
		final Candidate scan = new Candidate(folder.resolve("scan.cand"));
		scan.getImageInfo().setTitle("scan");
		final TreeNode11 layer = new TreeNode11(scan, folder, true);
		// band index 1 at level 2 * (2 - 1) + 1 - 0 = 3 of the colour image
		ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB), "png",
				folder.resolve("scan_color-3-1.png").toFile());

		// Two separate stores with the same name and the same band arguments; the check below
		// shows they share a single geometry.
		final GlowRingNode node = GlowRingNode.create(new PreviewStore("view", null), 0, 1, 2, 1.5F, ImageRequest.COLOR, layer);
		final GlowRingNode twin = GlowRingNode.create(new PreviewStore("view", null), 0, 1, 2, 1.5F, ImageRequest.COLOR, layer);
		assertSame(((Shape3D) node.group.getChild(0)).getGeometry(), ((Shape3D) twin.group.getChild(0)).getGeometry());

		final BranchGroup scene = new BranchGroup();
		scene.addChild(node.group);
		new Locale(new VirtualUniverse()).addBranchGraph(scene);

		node.setState(DisplayState.SHOWN);
		// Polls up to 100 times at 50 ms, about five seconds, for the load to finish.
		for (int i = 0; i < 100 && !node.visibleFlag; i++)
			Thread.sleep(50);
		assertTrue(node.visibleFlag);
		assertTrue(node.isShowing(node.loadTexture()));
		final Texture shown = node.appearance.getTextureUnitState(GlowRingNode.FLAG_SLOT).getTexture();
		// The texture keeps the 32 by 16 size of the PNG written above.
		assertEquals(32, shown.getWidth());
		assertEquals(16, shown.getHeight());

		node.setState(DisplayState.HIDDEN);
		// Hiding takes effect at once, with no wait.
		assertFalse(node.visibleFlag);
		assertFalse(node.isShowing(node.loadTexture()));
		assertNull(node.appearance.getTextureUnitState(GlowRingNode.FLAG_SLOT).getTexture());
	}
}
