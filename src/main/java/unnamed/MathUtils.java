package unnamed;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Quat4d;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3d;

import geom.Matrix42;

/** Matrix helpers of the timeline's look-at links ({@link SceneNode4}). */
public final class MathUtils {

	private MathUtils() {
	}

	/**
	 * The transform that puts a node at from and turns its forward axis toward to, its up axis kept as near the
	 * same axis of the world as the direction allows. The weight (0..1) blends the turn from none to full; relative
	 * points are taken from the origin (the parent route's).
	 */
	public static Matrix42 lookAt(Tuple3f from, Tuple3f to, Tuple3f forward, Tuple3f up, float weight, Tuple3d origin,
			boolean relative) {
		// The origin moves both points, so the direction from eye to target stays the same and
		// only the position changes.
		Vector3d eye = new Vector3d(from.x, from.y, from.z);
		Vector3d target = new Vector3d(to.x, to.y, to.z);
		if (relative && origin != null) {
			eye.add(origin);
			target.add(origin);
		}
		Vector3d upAxis = new Vector3d(up.x, up.y, up.z);
		Vector3d direction = new Vector3d();
		direction.sub(target, eye);
		Matrix3d rotation = new Matrix3d();
		rotation.setIdentity();
		// When from equals to there is no direction, so the rotation stays identity and only the
		// position is set.
		if (direction.lengthSquared() > 0) {
			Matrix3d turned = frame(direction, upAxis);
			Matrix3d rest = frame(new Vector3d(forward.x, forward.y, forward.z), upAxis);
			// An orthonormal frame's transpose is its inverse, so rest takes the node's forward
			// axis to +Z, and turned takes +Z to the direction.
			rest.transpose();
			rotation.mul(turned, rest);
		}
		Quat4d turn = new Quat4d();
		turn.set(rotation);
		Quat4d blended = new Quat4d(0, 0, 0, 1);
		// Weight is clamped to 0..1 and blended from the identity turn, so 0 keeps the rest pose
		// and 1 aims fully at the target.
		blended.interpolate(turn, Math.max(0.0, Math.min(1.0, (double) weight)));
		Matrix42 result = new Matrix42();
		result.set(blended, eye, 1.0);
		return result;
	}

	/** The rotation whose columns are the side, up and forward axes of a frame looking along forward. */
	private static Matrix3d frame(Vector3d forward, Vector3d up) {
		Vector3d z = new Vector3d(forward);
		z.normalize();
		Vector3d x = new Vector3d();
		x.cross(up, z);
		if (x.lengthSquared() < 1e-12) {
			// the direction runs along the up axis: any side axis square to it will do
			x.cross(Math.abs(z.x) < 0.9 ? new Vector3d(1, 0, 0) : new Vector3d(0, 1, 0), z);
		}
		x.normalize();
		Vector3d y = new Vector3d();
		// z and x are unit and square to each other, so y comes out unit without normalising.
		y.cross(z, x);
		Matrix3d m = new Matrix3d();
		m.setColumn(0, x);
		m.setColumn(1, y);
		m.setColumn(2, z);
		return m;
	}
}
