package unnamed;

import geom.DoubleVector3;

/**
 * Carries scale factors between frames: factors given along the axes of the scene's root item (the frame the user
 * reads the scene in) are expressed along the axes of a campaign's model frame, where a transform is built.
 */
public final class ScaleConverter {

	private ScaleConverter() {
	}

	/**
	 * @param scale the factors along the root item's axes
	 * @param root the scene's root item (null: the world)
	 * @param frame the campaign whose model axes the result is given along (null: the world)
	 * @return the factors along the model axes; a factor may come out negative where an axis is mirrored
	 */
	public static DoubleVector3 project(DoubleVector3 scale, ItemNode root, Campaign frame) {
		// The factors go into world axes first, then into the model frame. With no root they are
		// taken as world factors already; with no frame they are returned in world axes.
		DoubleVector3 result = root == null ? new DoubleVector3(scale) : root.toWorldVector(scale.x, scale.y, scale.z);
		if (frame != null) {
			frame.getMatrix(true).transform(result);
		}
		return result;
	}
}
