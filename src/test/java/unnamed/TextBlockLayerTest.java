/*
 * Checks that a TextBlockLayer turns its first point list into a Disc outline and its second into
 * a hole, with each point moved by the layer's translation.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import geom.FloatPoint3;

import java.util.Arrays;
import java.util.List;

import org.jogamp.vecmath.Vector3d;
import org.junit.jupiter.api.Test;

class TextBlockLayerTest {

	@Test
	void becomesAPolygonOfItsPointListsMovedByItsTransform() {
		TextBlockLayer layer = new TextBlockLayer(null);
		ItemList outline = new ItemList(Arrays.asList(new FloatPoint3(0, 0, 0), new FloatPoint3(4, 0, 0),
				new FloatPoint3(4, 2, 0), new FloatPoint3(0, 2, 0)));
		ItemList hole = new ItemList(Arrays.asList(new FloatPoint3(1, 1, 0), new FloatPoint3(2, 1, 0),
				new FloatPoint3(2, 1.5f, 0)));
		layer.items = Arrays.asList(outline, hole);
		layer.transformer.setTranslation(new Vector3d(10, 0, 0));

		Disc disc = (Disc) layer.createRenderLayer(true, null, null, false, false);

		List<FloatPoint3> points = disc.getPoints(false);
		assertEquals(4, points.size());
		// Corner 4, 2 shifted by 10 along x becomes 14, 2.
		assertEquals(new FloatPoint3(14, 2, 0), points.get(2));
		List<List<FloatPoint3>> holes = disc.getHoles(false);
		assertEquals(1, holes.size());
		assertEquals(new FloatPoint3(12, 1.5f, 0), holes.get(0).get(2));
		// The source list still holds 4, 2, so the translation goes into the disc's points and
		// leaves the input lists as they were.
		assertEquals(new FloatPoint3(4, 2, 0), outline.get(2));
	}
}
