package geom;

import org.jogamp.vecmath.Matrix4d;

/** A 4x4 double transformation matrix. */
public class Matrix42 extends Matrix4d {
	private static final long serialVersionUID = 1L;

	public Matrix42() {
		setIdentity();
	}

	public Matrix42(Matrix4d other) {
		super(other);
	}
}
