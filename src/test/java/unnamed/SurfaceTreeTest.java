/*
 * Builds a unit square in the z = 0 plane from two triangles and checks the SurfaceTree's cell
 * count and signed nearest distances.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import geom.DoublePoint3;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The mesh octree: signed distances of points from a model's faces (positive on the side the faces look to). */
class SurfaceTreeTest {

	private static Input square() {
		Input mesh = new Input(null);
		mesh.vertices = new DoublePoint3[] { new DoublePoint3(0, 0, 0), new DoublePoint3(1, 0, 0),
				new DoublePoint3(1, 1, 0), new DoublePoint3(0, 1, 0) };
		ArrayHelper faces = new ArrayHelper("square");
		faces.add(new IdSelection(List.of(0, 1, 2), null, null, null));
		faces.add(new IdSelection(List.of(0, 2, 3), null, null, null));
		mesh.groups.add(faces);
		return mesh;
	}

	@Test
	void nearestDistanceIsSignedBySideAndReachesTheEdges() {
		SurfaceTree tree = new SurfaceTree(square(), 0.1);
		assertEquals(2, tree.cellCount());
		assertEquals(0.5, tree.nearestDistance(0.25, 0.75, 0.5), 1e-3);
		// A point below the plane gets a negative distance, equal to its z.
		assertEquals(-0.3, tree.nearestDistance(0.75, 0.25, -0.3), 1e-3);
		// The point 1.5, 0.5 lies half a unit past the edge x = 1, and at z = 0 its nearest point
		// is on that edge.
		assertEquals(0.5, tree.nearestDistance(1.5, 0.5, 0), 1e-3, "beside the square: from its edge");
	}
}
