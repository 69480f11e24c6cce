package unnamed;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Tuple3d;

/**
 * The value types that the map filters, the document view and the 3D view dock hand around under this name: a node's
 * placement matrix (Surface), its inverse or a camera matrix (Ray) and a position (Progress). Each is the geometry
 * type of the same role (geometry.Surface, geometry.Ray, geometry.Progress).
 */
public final class TreeLoader {

	/**
	 * Only holds the nested value types; it is never instantiated.
	 */
	private TreeLoader() {
	}

	/** The 4x4 matrix that places a node. */
	public static class Surface extends geometry.Surface {
		/**
		 * Kept fixed so serialized matrices stay readable while the class layout is unchanged.
		 */
		private static final long serialVersionUID = 1L;

		public Surface() {
		}

		public Surface(Matrix4d matrix) {
			super(matrix);
		}
	}

	/** A 4x4 matrix read from or handed to a view: the inverse of a placement, a camera transform. */
	public static class Ray extends geometry.Ray {
		private static final long serialVersionUID = 1L;

		public Ray() {
		}

		public Ray(Matrix4d matrix) {
			super(matrix);
		}
	}

	/** A position in double precision (a camera's, a picked point's). */
	public static class Progress extends geometry.Progress {
		private static final long serialVersionUID = 1L;

		public Progress(double x, double y, double z) {
			// The three coordinates go into a new point before the geometry type takes it.
			super(new org.jogamp.vecmath.Point3d(x, y, z));
		}

		public Progress(Tuple3d point) {
			super(point);
		}
	}
}
