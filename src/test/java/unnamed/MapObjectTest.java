/*
 * Checks how a MapObject's position is moved by a node matrix depending on its world-space flag.
 * It also checks that scaled returns a new marker with multiplied coordinates.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.jogamp.vecmath.Vector3d;
import org.junit.jupiter.api.Test;

import geom.FloatPoint3;
import geom.Matrix42;

/** A marker on the map: its position is moved by a node's matrix unless it is in world space; scaled copies. */
class MapObjectTest {

	@Test
	void placesLocalAndWorldMarkersAndScalesCopies() {
		Matrix42 shift = new Matrix42();
		shift.setTranslation(new Vector3d(10, 0, 0));
		// With false in this argument, transformedPosition applies the +10 x shift, (1, 2, 3) to
		// (11, 2, 3), and transformedPositionFlipped does not. With true, as below, the two
		// methods swap roles.
		MapObject local = new MapObject(ItemType.STRUCTURE, "valve", 100, 1, 2, 3, false, "", true);
		assertEquals(new FloatPoint3(11, 2, 3), local.transformedPosition(shift));
		assertEquals(new FloatPoint3(1, 2, 3), local.transformedPositionFlipped(shift));
		assertEquals(new FloatPoint3(1, 2, 3), local.getPosition());

		MapObject world = new MapObject(ItemType.STRUCTURE, "valve", 100, 1, 2, 3, true, "", true);
		assertEquals(new FloatPoint3(1, 2, 3), world.transformedPosition(shift));
		assertEquals(new FloatPoint3(11, 2, 3), world.transformedPositionFlipped(shift));

		// scaled multiplies each coordinate: (1, 2, 3) by (2, 3, 4) gives (2, 6, 12). Name and
		// weight carry over and the original keeps its position.
		MapObject scaled = local.scaled(2, 3, 4);
		assertEquals(new FloatPoint3(2, 6, 12), scaled.getPosition());
		assertEquals("valve", scaled.getName());
		assertEquals(100, scaled.getWeight());
		assertEquals(new FloatPoint3(1, 2, 3), local.getPosition());
	}
}
