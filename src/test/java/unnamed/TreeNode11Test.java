/*
 * Renders one coded pixel into a PNG in a temp folder and opens that folder as a TreeNode11 layer
 * for the scan. It then loads the coded source image and projects pixel coordinates to 3D points.
 * A pixel that was never rendered gives no point. The rendered pixel, with a lift along z, gives
 * the point that its longitude, latitude and distance describe.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.resource.CodedImage;
import app.resource.ColorFormat;
import app.resource.Filter;
import app.resource.PointFormat;
import geom.DoublePoint3;
import geom.Matrix4;

/** The image store of a scan layer, as ImageSampleIterator samples points from it. */
class TreeNode11Test {

	@TempDir
	Path folder;

	@Test
	void theLayersCodedSourceGivesThePointsOfItsPixels() throws Exception {
		final Candidate scan = new Candidate(folder.resolve("scan.cand"));
		scan.getImageInfo().setTitle("scan");
		final BufferedImage source = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
		// pixel (6, 1): longitude 112.5 degrees, latitude 22.5 degrees up; 2 m away
		ColorCoder.renderImagePixel(source, 2.0, 6.5, 1.5, ColorFormat.FORMAT_V1, PointFormat.STANDARD);
		// The image goes into the same folder that the layer is built on, under the scan's name
		// with a _source suffix.
		ImageIO.write(source, "png", folder.resolve("scan_source.png").toFile());
		final TreeNode11 layer = new TreeNode11(scan, folder, true);

		final CodedImage coded = layer.loadSource(ImageRequest.SOURCE, Filter.of(this), true);
		assertNotNull(coded);
		// Two requests for the same kind return the same object, so the layer keeps the source
		// instead of building it again.
		assertSame(layer.request(ImageRequest.SOURCE), layer.request(ImageRequest.SOURCE));

		final DoublePoint3 point = new DoublePoint3();
		// Pixel (0, 0) was not rendered, so projection reports no point there.
		assertFalse(coded.project(null, 0, 0, null, point));
		// A row-major 4x4 matrix whose only entry outside the identity is 10 at the end of the
		// third row: a shift of 10 along z.
		final Matrix4 lift = new Matrix4(new double[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 10, 0, 0, 0, 1});
		assertTrue(coded.project(lift, 6, 1, null, point));
		// Worked example: c = 2·cos 22.5° ≈ 1.848 is the horizontal distance; at longitude 112.5°
		// this gives x ≈ -0.707 and y ≈ 1.707, and z = 10 + 2·sin 22.5° ≈ 10.765.
		final double c = Math.cos(Math.toRadians(22.5)) * 2;
		assertEquals(c * Math.cos(Math.toRadians(112.5)), point.x, 0.05);
		assertEquals(c * Math.sin(Math.toRadians(112.5)), point.y, 0.05);
		assertEquals(10 + 2 * Math.sin(Math.toRadians(22.5)), point.z, 0.05);
	}
}
