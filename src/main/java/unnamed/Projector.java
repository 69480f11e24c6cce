package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple3d;

/**
 * A frame in which the 3D view shows an opened campaign: the view keeps one node view per projector, and the jobs
 * that draw or select in the view go through the projectors one by one. A projector has its own coordinates (its
 * local-to-world matrix as an {@link Options2} frame), a label, an origin and the scene settings of its campaign.
 * <p>
 * The static helpers move points and directions between a frame's local coordinates and the world. A frame is an
 * {@link Options2} (a campaign or a coordinate system), a {@link Transform}, or a local-to-world {@link Matrix4d};
 * null stands for the world itself.
 */
public interface Projector extends Options2 {

	/** The scene settings (the node tree) of the projector's campaign. */
	ProjectSettings getProjectSettings();

	/** The name the view shows for this projector. */
	default String getLabel() {
		return getDisplayName();
	}

	/** Where the projector's local origin lies in the world (as a point, or as an offset when asPoint is false). */
	default DoublePoint3 getOrigin(boolean asPoint) {
		// The local origin (0, 0, 0) mapped out through this frame's own toWorld.
		return toWorld(new Point3d(), asPoint);
	}

	/** The local-to-world matrix of a frame (identity for the world). */
	static Matrix4 toWorldMatrix(Object frame) {
		// Options2 is tested first, so a frame of more than one kind uses its options matrix.
		if (frame instanceof Options2 options) {
			return Options2.buildMatrix(options, true);
		}
		if (frame instanceof Transform transform) {
			return new Matrix4(transform.getMatrix());
		}
		if (frame instanceof Matrix4d matrix) {
			return new Matrix4(matrix);
		}
		// Null and any other kind of object give identity, so points pass through unchanged.
		Matrix4 identity = new Matrix4();
		identity.setIdentity();
		return identity;
	}

	/** The world-to-local matrix of a frame. */
	static Matrix4 toLocalMatrix(Object frame) {
		Matrix4 matrix = toWorldMatrix(frame);
		matrix.invert();
		return matrix;
	}

	/** A point of the frame's local coordinates in world coordinates. */
	static DoublePoint3 toWorld(Tuple3d local, Object frame) {
		// A new point, so the caller's tuple is left as it was.
		DoublePoint3 result = new DoublePoint3(local.x, local.y, local.z);
		toWorldMatrix(frame).transform(result);
		return result;
	}

	/** A direction of the frame's local coordinates in world coordinates (not moved, only turned and scaled). */
	static DoubleVector3 toWorld(DoubleVector3 local, Object frame) {
		DoubleVector3 result = new DoubleVector3(local);
		toWorldMatrix(frame).transform(result);
		return result;
	}

	/** A world point in the frame's local coordinates. */
	static DoublePoint3 toLocal(Tuple3d world, Object frame) {
		DoublePoint3 result = new DoublePoint3(world.x, world.y, world.z);
		toLocalMatrix(frame).transform(result);
		return result;
	}

	/** A (picked) world point in the frame's local coordinates. */
	static DoublePoint3 toLocal(PointState world, Object frame) {
		return toLocal(world.getPoint3d(), frame);
	}

	/** A world direction in the frame's local coordinates. */
	static DoubleVector3 toLocal(DoubleVector3 world, Object frame) {
		DoubleVector3 result = new DoubleVector3(world);
		toLocalMatrix(frame).transform(result);
		return result;
	}

	/** A world point as the frame (a campaign) sees it: in its local coordinates. */
	static DoublePoint3 project(Tuple3d world, Object frame) {
		// The same as toLocal; kept under the projector's own name.
		return toLocal(world, frame);
	}

	/** A point of the frame {@code projection} in the coordinates of {@code coordinateSystem}. */
	static DoublePoint3 projectPoint(Tuple3d point, Object projection, Object coordinateSystem) {
		// Out of projection's frame into the world, then into coordinateSystem; a null for either
		// means the world, so projectPoint(p, null, cs) equals toLocal(p, cs).
		return toLocal(toWorld(point, projection), coordinateSystem);
	}

	/** A direction of the frame {@code projection} in the coordinates of {@code coordinateSystem}. */
	static DoubleVector3 projectVector(DoubleVector3 direction, Object projection, Object coordinateSystem) {
		return toLocal(toWorld(direction, projection), coordinateSystem);
	}
}
