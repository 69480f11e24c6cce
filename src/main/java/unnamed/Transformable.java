package unnamed;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Vector3d;

import geom.DoublePoint3;
import geom.FloatPoint3;
import geom.Matrix4;
import geom.Matrix42;

/**
 * Something placed in the scene by a transform (a shape node): map objects drawn in it take its model matrix, or its
 * world matrix when they are given in world space; it holds its map objects (items) and can be moved.
 */
public interface Transformable {

	/** The transform of the node: from its own coordinates to the model's. */
	Matrix42 getStyle();

	void setStyle(Matrix42 matrix);

	/** The matrix that places the node's local coordinates in the model (its transform), null for none. */
	default Matrix42 getModelMatrix() {
		return getStyle();
	}

	/** The matrix from world coordinates back to the node's own (the inverse of its model matrix), null for none. */
	default Matrix42 getWorldMatrix() {
		// Returns null for a node without a transform instead of inverting one.
		Matrix42 model = getModelMatrix();
		if (model == null)
			return null;
		Matrix42 inverse = new Matrix42(model);
		// Inverts the new matrix built from the model matrix, not the result of getModelMatrix
		// itself.
		inverse.invert();
		return inverse;
	}

	/** The map objects the node holds, by index. */
	void setItem(int index, MapObject item);

	MapObject getItem(int index);

	MapObject getItemAt(int index);

	int getCount();

	int getIndex();

	int getDepth();

	boolean isEmptyFlag();

	boolean isSkipped(int member);

	/** The place of the node (its transform's translation). */
	FloatPoint3 getMetrics();

	/** Moves the node by (x, y, z) (relative) or to it. */
	boolean applyTransform(float x, float y, float z, boolean apply);

	/**
	 * Narrows to float before moving: a coordinate of 1234567.89 becomes 1234567.875, as floats
	 * near a million are 0.125 apart.
	 */
	default boolean applyTransformDouble(double x, double y, double z, boolean relative) {
		return applyTransform((float) x, (float) y, (float) z, relative);
	}

	/** Moves the node by the point (relative) or to it: the translation of its transform. */
	default void setPosition(DoublePoint3 position, boolean relative) {
		// A node without a transform starts from the identity, so moving it to a point gives a
		// pure translation.
		Matrix42 style = getStyle() == null ? Transforms.createIdentity() : getStyle();
		if (!relative) {
			// For an absolute move the translation is cleared first, so adding the position below
			// sets it instead of shifting it.
			style.setTranslation(new Vector3d());
		}
		Transforms.applyTranslation(style, position);
		// Written back even when the node already had a transform, so the node sees the change
		// through its setter.
		setStyle(style);
	}

	/** The rotation of the node's transform (no translation); the identity where it has none. */
	default Matrix42 getRotation() {
		Matrix42 rotation = Transforms.createIdentity();
		if (getStyle() != null) {
			// The upper 3x3 part holds any scale as well, so a scaled node gives a rotation matrix
			// that still scales.
			Matrix3d part = new Matrix3d();
			getStyle().getRotationScale(part);
			rotation.setRotationScale(part);
		}
		return rotation;
	}

	/** Gives the node's transform the rotation of the matrix, keeping its translation. */
	default void setRotation(Matrix42 rotation) {
		Matrix42 style = getStyle() == null ? Transforms.createIdentity() : getStyle();
		Matrix3d part = new Matrix3d();
		rotation.getRotationScale(part);
		// Replaces the whole upper 3x3 part, so any scale of the old transform is dropped and any
		// scale in the given matrix is taken over.
		style.setRotationScale(part);
		setStyle(style);
	}

	/** The surface of the node's geometry under the parent transform (the shape kinds that have one build it). */
	Matrix42 createSurface(Matrix4 parent, Settings3 material, boolean useDeformation, boolean createSides, boolean createFrame);

	Matrix42 createSurface(Matrix4 parent, Settings3 material, boolean useDeformation, boolean createSides);
}
