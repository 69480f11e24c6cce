package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import geom.DoublePoint3;

import org.junit.jupiter.api.Test;

/** The box editor: a new size keeps the box's centre, a new centre keeps its size; each change reaches the listeners. */
class TransformPanelTest {

	@Test
	void sizeAndCentreEditsGiveTheListenersTheNewBox() {
		TransformPanel panel = new TransformPanel(null, "box", null, false);
		List<BoundingBox2> seen = new ArrayList<>();
		panel.addListener(seen::add);
		// Child 0 is the centre editor and child 1 is the size editor. Reordering the panel's
		// components breaks these casts.
		Vector3Editor centre = (Vector3Editor) panel.getComponent(0);
		Vector3Editor size = (Vector3Editor) panel.getComponent(1);

		size.setValue(new DoublePoint3(4, 2, 2));
		// Only the last event is read, so an edit that notifies more than once still passes.
		BoundingBox2 box = seen.get(seen.size() - 1);
		assertEquals(4, box.getSizes().x, 1e-6);
		assertEquals(0, box.getCenter().x, 1e-6);

		centre.setValue(new DoublePoint3(1, 0, 0));
		box = seen.get(seen.size() - 1);
		assertEquals(1, box.getCenter().x, 1e-6);
		assertEquals(4, box.getSizes().x, 1e-6);
	}
}
