package unnamed;

import geom.Matrix4;

/** A saved transform of a scene node, to go back to when an edit is cancelled or reset. */
public final class TransformState {

	private final Matrix4 matrix;

	public TransformState(Matrix4 matrix) {
		// Copied in and out, so callers never alter the saved state.
		this.matrix = new Matrix4(matrix);
	}

	/** A copy of the saved matrix. */
	public Matrix4 getMatrix() {
		return new Matrix4(matrix);
	}
}
