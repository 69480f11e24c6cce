package geom;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;

/**
 * A 4x4 float transform (rotation, scale and the translation in m03, m13, m23) as the forms of the editors show it;
 * a new one is the identity.
 */
public class TransformMatrix extends Matrix4f {
	private static final long serialVersionUID = 1L;

	public TransformMatrix() {
		// Identity, unlike the empty Matrix4f constructor, which gives all zeros.
		setIdentity();
	}

	public TransformMatrix(Matrix4f other) {
		super(other);
	}

	/**
	 * Each double element is narrowed to float.
	 */
	public TransformMatrix(Matrix4d other) {
		super(other);
	}
}
