package unnamed;

import app.resource.TextureValue;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TextureAttributes;

/** A shape of the 3D view drawn with the texture that a cached image makes for its canvas, seen from both sides. */
public class TexturedShape3D extends Shape3D {

	public TexturedShape3D(Geometry geometry, TextureValue texture, Canvas3D canvas) {
		super(geometry, new Appearance());
		Appearance appearance = getAppearance();
		// The cached image is loaded before the per-canvas texture is requested; the return value
		// is not used.
		texture.getOrLoad();
		appearance.setTexture(texture.getForCanvas(canvas));
		TextureAttributes attributes = new TextureAttributes();
		// REPLACE shows the texture colours as they are, ignoring lighting and material colour.
		attributes.setTextureMode(TextureAttributes.REPLACE);
		appearance.setTextureAttributes(attributes);
		PolygonAttributes polygons = new PolygonAttributes();
		// With no face culling, the shape is also drawn when seen from behind.
		polygons.setCullFace(PolygonAttributes.CULL_NONE);
		appearance.setPolygonAttributes(polygons);
	}
}
