/*
 * Checks that addPoints moves each point by the given transform before appending it to a CAD point
 * list. With a shift of (10, 0, -1), (1, 2, 3) becomes (11, 2, 2) and (-1, 0, 0) becomes (9, 0,
 * -1).
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cadex.ModelData_Point;
import cadex.ModelData_PointList;

import geom.DoublePoint3;
import geom.Matrix4;

import org.junit.jupiter.api.Test;

class GeometryConverterTest {

	@Test
	void addsTheAppPointsMovedByTheTransformToTheCadPointList() {
		ModelData_PointList list = new ModelData_PointList();
		Matrix4 shift = new Matrix4();
		// Identity is set first, so the transform is a pure translation.
		shift.setIdentity();
		shift.setTranslation(new org.jogamp.vecmath.Vector3d(10, 0, -1));

		GeometryConverter.addPoints(list, new DoublePoint3[] { new DoublePoint3(1, 2, 3), new DoublePoint3(-1, 0, 0) },
				shift);

		assertEquals(2, list.Size());
		ModelData_Point first = list.Access(0);
		assertEquals(11.0, first.X(), 1e-12);
		assertEquals(2.0, first.Y(), 1e-12);
		assertEquals(2.0, first.Z(), 1e-12);
		assertEquals(9.0, list.Access(1).X(), 1e-12);
	}
}
