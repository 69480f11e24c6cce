package geom;

import org.jogamp.vecmath.Matrix4d;

/**
 * A 4x4 double transformation matrix; a new one is the identity. It is a {@link Matrix4}, so the
 * matrix utilities can hand it to callers of either type.
 */
public class Matrix42 extends Matrix4 {
	private static final long serialVersionUID = 1L;

	public Matrix42() {
		// Identity, unlike Matrix4, whose empty constructor leaves all zeros.
		setIdentity();
	}

	/**
	 * Copies other as it is; no identity is set.
	 */
	public Matrix42(Matrix4d other) {
		super(other);
	}
}
