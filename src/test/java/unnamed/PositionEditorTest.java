package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.ComponentSearch.find;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import geom.Matrix4;

/** Recording a route: Add takes the picked object's place as a waypoint (its move from the last pick), OK keeps the route in the scene and puts the objects back. */
class PositionEditorTest {

	@Test
	void addTakesThePickedObjectsPlaceAndOkKeepsTheRoute() {
		ChoiceSource scene = new ChoiceSource(null);
		GroupNode crane = new GroupNode("crane", "crane", new java.io.File("crane.obj"));
		Matrix4 place = new Matrix4();
		place.setIdentity();
		// A translation of (1, 2, 3) in the matrix's last column.
		place.m03 = 1;
		place.m13 = 2;
		place.m23 = 3;
		crane.setTransform(place, null, false, false);
		scene.add(crane);

		new PositionEditor(scene, null).dispose(); // the first editor opened sets the shared pending strings the pick list waits for
		PositionEditor editor = new PositionEditor(scene, null);
		// The fields in component order; the first holds the route's name.
		List<JTextField> fields = find(editor.getContentPane(), JTextField.class, new ArrayList<>());
		fields.get(0).setText("lift");
		fields.get(1).setText("2");
		fields.get(2).setText("up");
		List<JButton> buttons = find(editor.getContentPane(), JButton.class, new ArrayList<>());
		buttons.removeIf(b -> b.getClass() != JButton.class); // leave out the arrows of combo boxes and scroll bars
		// The third and fourth plain buttons are Add and OK, clicked in that order.
		assertEquals(5, buttons.size());
		buttons.get(2).doClick();
		buttons.get(3).doClick();

		assertEquals(1, scene.getRoutes().size());
		Route route = scene.getRoutes().get(0);
		assertEquals("lift", route.getName());
		assertEquals(1, route.getWaypoints().size());
		// The waypoint takes the crane's z of 3 from its transform.
		assertEquals(3.0, route.getWaypoints().get(0).getPosition().z, 1e-6);
		assertEquals(0.0, crane.getLocalTransform().m23, 1e-9, "closing puts the objects back at their stored place");
		editor.dispose();
	}
}
