package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import geom.DoublePoint3;
import geom.Matrix4;

/**
 * Makes meshes ({@link Input}) from plain geometry. {@link Graph} samples planar faces directly and hands a face
 * that is not planar here, to be split into triangles (each one planar) that it samples in turn.
 */
public final class MeshBuilder {

	private MeshBuilder() {
	}

	/**
	 * A mesh of the polygon split into a fan of triangles around its first vertex, in one face group.
	 *
	 * @param polygon   the polygon's vertices, in order
	 * @param transform the transform from the polygon's coordinates to the world, null for none
	 * @return the mesh, or null when the polygon has fewer than four vertices (nothing left to split)
	 */
	public static Input fromPoints(List<DoublePoint3> polygon, Matrix4 transform) {
		// Fewer than four vertices means null: a triangle is already planar, and fewer points make
		// no face.
		if (polygon == null || polygon.size() < 4)
			return null;
		Input mesh = new Input(polygon);
		mesh.vertices = polygon.toArray(new DoublePoint3[0]);
		ArrayHelper group = new ArrayHelper("polygon");
		// This makes a fan of n-2 triangles around vertex 0. For example, 5 vertices give (0,1,2),
		// (0,2,3) and (0,3,4).
		for (int i = 1; i + 1 < polygon.size(); i++)
			group.addTriangle(new IdSelection(new ArrayList<>(Arrays.asList(0, i, i + 1)), null, null, null));
		mesh.groups.add(group);
		// The transform is given before finish, so the finished mesh is built with it.
		mesh.setTransform(transform);
		mesh.finish();
		return mesh;
	}
}
