package unnamed;

import geom.DoublePoint3;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.Primitive;
import org.jogamp.java3d.utils.geometry.Sphere;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Vector3d;

/**
 * Builds the markers a view shows at a point (such as the cursor's position in another view): a small sphere in a
 * colour, sized by the view's marker transform; the appearance of each colour is made once and shared.
 */
public class MarkerBuilder {

	/** The radius of a marker in the units of the marker transform (pixels on screen for a view's transform). */
	public static final float RADIUS = 6f;

	/**
	 * Colour equality covers red, green, blue and alpha, so equal colours share one appearance.
	 */
	private final Map<Color, Appearance> appearances = new HashMap<>();

	/**
	 * @param color the marker's colour
	 * @param scale the transform that sizes the marker (see AppearanceFactory.getMarkerTransform), or null
	 * @param position where the marker stands
	 * @return the marker's branch, ready to be added to a scene
	 */
	public BranchGroup createMarker(Color color, Transform3D scale, DoublePoint3 position) {
		Transform3D transform = new Transform3D();
		transform.setTranslation(new Vector3d(position.x, position.y, position.z));
		if (scale != null) {
			// Scale is multiplied after the translation, so it sizes the sphere about its centre
			// and leaves the position unscaled. For example, a scale of 0.01 gives a radius of
			// 0.06 at the position.
			transform.mul(scale);
		}
		TransformGroup placed = new TransformGroup(transform);
		placed.addChild(new Sphere(RADIUS, Primitive.GENERATE_NORMALS, 12, appearanceFor(color)));
		BranchGroup marker = new BranchGroup();
		// Lets the marker be taken out of a live scene later.
		marker.setCapability(BranchGroup.ALLOW_DETACH);
		marker.addChild(placed);
		return marker;
	}

	/**
	 * The lock guards computeIfAbsent on the plain HashMap when markers are built from more than
	 * one thread.
	 */
	private synchronized Appearance appearanceFor(Color color) {
		return appearances.computeIfAbsent(color, key -> {
			// Maps 0–255 channels to 0–1; for example, 128 becomes about 0.502. Alpha is dropped.
			Color3f rgb = new Color3f(key.getRed() / 255f, key.getGreen() / 255f, key.getBlue() / 255f);
			Appearance appearance = new Appearance();
			appearance.setColoringAttributes(new ColoringAttributes(rgb, ColoringAttributes.SHADE_GOURAUD));
			Material material = new Material();
			material.setDiffuseColor(rgb);
			material.setAmbientColor(rgb);
			appearance.setMaterial(material);
			return appearance;
		});
	}
}
