package unnamed;

import java.awt.Color;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

import geom.DoublePoint3;

/**
 * The marker of a panorama view's camera that the other views show while the panorama view is hovered
 * ({@link PovPanel#buildCameraGroup()}): a wire pyramid in the view's title colour, its apex at the camera, opening
 * along the direction the camera looks. The context keeps one ({@link AppContext3#getCameraPreview()}).
 */
public class CameraPreview {

	/** Length of the pyramid from the apex to its base, in scene units. */
	private final double size;

	public CameraPreview() {
		this(1.0);
	}

	public CameraPreview(double size) {
		this.size = size;
	}

	/**
	 * Builds the marker of a camera at the position, turned as the camera group of its view is turned in the world
	 * (when that group is live and lets its world transform be read; else looking along -z).
	 */
	public BranchGroup createGroup(Color color, BranchGroup viewGroup, DoublePoint3 position) {
		final Transform3D placement = new Transform3D();
		// getLocalToVworld may be read only on a live node with that capability; otherwise the
		// pyramid keeps its default -z direction.
		if (viewGroup != null && viewGroup.isLive() && viewGroup.getCapability(Node.ALLOW_LOCAL_TO_VWORLD_READ)) {
			final Transform3D world = new Transform3D();
			viewGroup.getLocalToVworld(world);
			final Matrix3d rotation = new Matrix3d();
			// Only the rotation is taken; the position comes from the argument, and the group's
			// scale is not used.
			world.get(rotation);
			placement.setRotation(rotation);
		}
		placement.setTranslation(new Vector3d(position.x, position.y, position.z));
		final TransformGroup transformGroup = new TransformGroup(placement);
		transformGroup.addChild(new Shape3D(createPyramid(color)));
		final BranchGroup group = new BranchGroup();
		// Lets the marker be removed from the live scene when the hover ends.
		group.setCapability(BranchGroup.ALLOW_DETACH);
		group.addChild(transformGroup);
		return group;
	}

	/**
	 * One edge from the apex and one base edge per corner: 4 corners × 2 lines × 2 vertices = 16
	 * vertices.
	 */
	private LineArray createPyramid(Color color) {
		final double half = size * 0.5;
		final Point3d apex = new Point3d(0, 0, 0);
		// The base lies at z = -size, so the pyramid opens along -z, the direction an unturned
		// Java 3D view looks.
		final Point3d[] corners = {
				new Point3d(-half, -half, -size), new Point3d(half, -half, -size),
				new Point3d(half, half, -size), new Point3d(-half, half, -size) };
		final LineArray lines = new LineArray(16, LineArray.COORDINATES | LineArray.COLOR_3);
		int vertex = 0;
		for (int i = 0; i < corners.length; i++) {
			lines.setCoordinate(vertex++, apex);
			lines.setCoordinate(vertex++, corners[i]);
			lines.setCoordinate(vertex++, corners[i]);
			lines.setCoordinate(vertex++, corners[(i + 1) % corners.length]);
		}
		// A null colour draws the marker white.
		final float[] rgb = (color != null ? color : Color.WHITE).getRGBColorComponents(null);
		final Color3f lineColor = new Color3f(rgb);
		for (int i = 0; i < vertex; i++) {
			lines.setColor(i, lineColor);
		}
		return lines;
	}
}
