package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.nio.file.Path;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.RenderingAttributes;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.vecmath.Color3f;

/**
 * A named surface material: the Java3D appearance of a mesh group, as a material library (OBJ "mtl"), a CAD
 * import or the graph overlay defines it. It keeps its colours in a {@link Material}, its transparency, the
 * illumination model the file gave, and the texture file it names.
 */
public class Appearance2 extends Appearance {

	/** Half and a fifth opaque, for drawing handles (as AppearanceStyles' composites). */
	public static final Composite halfComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
	public static final Composite fifthComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);

	/**
	 * Never null: setName turns a null name into the empty string, so getName can be used without
	 * a null check.
	 */
	private String name = "";
	/**
	 * -1 means the file gave no illumination model; isIlluminationSet tests for values of 0 and
	 * above.
	 */
	private int illumination = -1;
	private String textureName;
	private Path texturePath;
	private Object textureSource;

	public Appearance2() {
		// Every Appearance2 starts with a Material, so the colour, shininess and lighting setters
		// below can call getMaterial() directly. Setting the material to null afterwards would
		// make them throw.
		setMaterial(new Material());
	}

	/** The colour a material shows (its diffuse colour), null for none. */
	public static Color colorOf(Material material) {
		if (material == null)
			return null;
		Color3f c = new Color3f();
		material.getDiffuseColor(c);
		// Clamped because java.awt.Color's float constructor throws IllegalArgumentException for
		// components outside 0..1.
		return new Color(clamp(c.x), clamp(c.y), clamp(c.z));
	}

	/** Gives the appearance one colour: its colouring and, when it has one, its material's colours. */
	public static void applyColor(Appearance appearance, Color color) {
		if (appearance == null || color == null)
			return;
		// Converts 0..255 components to 0..1 (255 -> 1.0, 128 -> about 0.502). The alpha is
		// dropped.
		Color3f c = new Color3f(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
		ColoringAttributes coloring = appearance.getColoringAttributes();
		if (coloring == null) {
			coloring = new ColoringAttributes();
			appearance.setColoringAttributes(coloring);
		}
		coloring.setColor(c);
		Material material = appearance.getMaterial();
		if (material != null) {
			material.setAmbientColor(c);
			material.setDiffuseColor(c);
		}
	}

	private static float clamp(float v) {
		return Math.max(0f, Math.min(1f, v));
	}

	/**
	 * Sets up how the material is drawn.
	 * @param lighting whether lights shade it (else its colour is shown as it is)
	 * @param cullFace which faces are not drawn (PolygonAttributes.CULL_NONE, CULL_BACK, CULL_FRONT)
	 * @param polygonMode how faces are drawn (PolygonAttributes.POLYGON_POINT, POLYGON_LINE, POLYGON_FILL)
	 */
	public void initMaterial(boolean lighting, int cullFace, int polygonMode) {
		getMaterial().setLightingEnable(lighting);
		// The third argument is the polygon offset, kept at 0.
		setPolygonAttributes(new PolygonAttributes(polygonMode, cullFace, 0f));
	}

	public void configure(boolean lighting, int cullFace, int polygonMode) {
		initMaterial(lighting, cullFace, polygonMode);
	}

	public void setRendering(boolean lighting, int cullFace, int polygonMode) {
		initMaterial(lighting, cullFace, polygonMode);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public void setLabel(String label) {
		setName(label);
	}

	public void setAmbientColor(float r, float g, float b) {
		getMaterial().setAmbientColor(r, g, b);
	}

	public void setDiffuseColor(float r, float g, float b) {
		getMaterial().setDiffuseColor(r, g, b);
		ColoringAttributes coloring = getColoringAttributes();
		// Without coloring attributes, one is made with Gouraud shading, so an unlit material
		// still shows the diffuse colour.
		if (coloring == null)
			setColoringAttributes(new ColoringAttributes(r, g, b, ColoringAttributes.SHADE_GOURAUD));
		else
			coloring.setColor(r, g, b);
	}

	public void setSpecularColor(float r, float g, float b) {
		getMaterial().setSpecularColor(r, g, b);
	}

	public void setDiffuse(float r, float g, float b) {
		setDiffuseColor(r, g, b);
	}

	public void setSpecular(float r, float g, float b) {
		setSpecularColor(r, g, b);
	}

	public void setEmissive(float r, float g, float b) {
		getMaterial().setEmissiveColor(r, g, b);
	}

	/** The shininess, 1 (dull) to 128 (sharp highlights). */
	public void setShininess(float shininess) {
		// Kept within Java3D's shininess range of 1 to 128: 200 becomes 128, and 0 becomes 1.
		getMaterial().setShininess(Math.max(1f, Math.min(128f, shininess)));
	}

	public float getShininess() {
		return getMaterial().getShininess();
	}

	/** Transparency from 0 (opaque) to 1 (invisible); a transparent material is blended. */
	public void setTransparency(float transparency) {
		// Clamped to 0..1. Blending is on only when t > 0: 0.3 gives BLENDED at 0.3, while -0.5
		// gives NONE at 0.
		float t = clamp(transparency);
		TransparencyAttributes attributes = getTransparencyAttributes();
		if (attributes == null)
			setTransparencyAttributes(new TransparencyAttributes(
					t > 0 ? TransparencyAttributes.BLENDED : TransparencyAttributes.NONE, t));
		else {
			attributes.setTransparencyMode(t > 0 ? TransparencyAttributes.BLENDED : TransparencyAttributes.NONE);
			attributes.setTransparency(t);
		}
	}

	public float getTransparency() {
		TransparencyAttributes attributes = getTransparencyAttributes();
		return attributes == null ? 0f : attributes.getTransparency();
	}

	/** Whether the file gave an illumination model. */
	public boolean isIlluminationSet() {
		return illumination >= 0;
	}

	/** The illumination model of the material file (0: colour only, 1: no highlights, 2: highlights...). */
	public int getIllumination() {
		return illumination;
	}

	public void setIllumination(int illumination) {
		this.illumination = illumination;
		// Only model 0 changes lighting, and only to turn it off. Other models leave lighting as
		// it was and never turn it back on.
		if (illumination == 0)
			getMaterial().setLightingEnable(false);
	}

	/**
	 * Names the texture of the material.
	 * @param path the texture file relative to the model's folder, or null
	 * @param source where the texture is read from when no relative path is given (an absolute path or name)
	 */
	public void setTexture(String name, Path path, Object source) {
		this.textureName = name;
		this.texturePath = path;
		this.textureSource = source;
	}

	public String getTextureName() {
		return textureName;
	}

	public Path getTexturePath() {
		return texturePath;
	}

	public Object getTextureSource() {
		return textureSource;
	}

	/**
	 * A material named name whose texture is the image file at path (a texture page that {@link TilePager} writes).
	 * @param lighting whether the material is lit
	 */
	public static Appearance2 create(String name, boolean lighting, String path) {
		Appearance2 appearance = new Appearance2();
		appearance.setName(name);
		appearance.getMaterial().setLightingEnable(lighting);
		// The same string is both the texture path and its source. Path.of throws on a null or
		// malformed path.
		appearance.setTexture(name, Path.of(path), path);
		return appearance;
	}

	/** The file the material's texture image is written to (its texture path). */
	public Path getOutputPath() {
		return texturePath;
	}

	// ---- the looks of AppearanceStyles: a key per look, and the appearance made from a key ----------------------

	/** Separates the fields of a look's key (no name or style holds it). */
	private static final String KEY_SEPARATOR = "\u001f";

	/**
	 * The cache key of a look: handle state, name, style, option, label, colour (RGBA, "-" for none) and extra flag;
	 * {@link #build} reads it back and looks the name up in the attribute maps (the view and the maps don't change
	 * the key: AppearanceStyles keeps one cache per set of maps).
	 */
	public static String buildKey(HandleState state, String name, String style, boolean option, String label, Color color,
			Object view, boolean extra, Map<String, TransparencyAttributes> transparencies,
			Map<String, PolygonAttributes> polygons, Map<String, LineAttributes> lines, Map<String, PointAttributes> points,
			Map<String, Material> materials) {
		// Seven fields in a fixed order that build reads back by index: state, name, style,
		// option, label, colour, extra. A null state is written as UNSELECTED. The colour is the
		// ARGB value in hex, so opaque red is "ffff0000".
		return String.join(KEY_SEPARATOR, String.valueOf(state != null ? state : HandleState.UNSELECTED),
				name != null ? name : "", style != null ? style : "", Boolean.toString(option), label != null ? label : "",
				color != null ? Integer.toHexString(color.getRGB()) : "-", Boolean.toString(extra));
	}

	/**
	 * The appearance of a key made by {@link #buildKey}: the line, polygon, point, transparency attributes and
	 * material cached under its name (else under its style); lines otherwise the shared line attributes at the
	 * state's width (thin, medium when hovered, thick when selected); the material's and the line colour the look's
	 * colour; lighting on with the option; the extra flag (a shadowed look) drawn half transparent unless a
	 * transparency is cached.
	 */
	public static Appearance build(String key, Map<String, TransparencyAttributes> transparencies,
			Map<String, PolygonAttributes> polygons, Map<String, LineAttributes> lines, Map<String, PointAttributes> points,
			Map<String, Material> materials, LineAttributes lineAttributes, RenderingAttributes renderingAttributes,
			float thinWidth, float mediumWidth, float thickWidth, float shininess) {
		// The limit of -1 keeps empty fields, so fields[0..6] stay aligned. The label, fields[4],
		// is not read back.
		final String[] field = key.split(KEY_SEPARATOR, -1);
		final HandleState state = HandleState.valueOf(field[0]);
		final String name = field[1], style = field[2];
		final boolean option = Boolean.parseBoolean(field[3]);
		// Hex ARGB with the top bit set does not fit Integer.parseInt, so it is parsed as a long
		// and cast back. For example, "ffff0000" -> 4294901760 -> (int) -65536 -> opaque red. A
		// key with "-" for the colour draws white.
		final Color color = "-".equals(field[5]) ? Color.WHITE : new Color((int) Long.parseLong(field[5], 16), true);
		final boolean extra = Boolean.parseBoolean(field[6]);

		final Appearance appearance = new Appearance();
		// Cached components are cloned, so each built appearance owns its own copies and later
		// changes never reach the cache.
		final LineAttributes line = lookUp(lines, name, style);
		if (line != null)
			appearance.setLineAttributes((LineAttributes) line.cloneNodeComponent(true));
		else {
			final LineAttributes width = (LineAttributes) lineAttributes.cloneNodeComponent(true);
			// SELECTED and SELECTED_VERTEX take the thick width, HOVERED the medium width, and
			// every other state the thin width.
			width.setLineWidth(state == HandleState.SELECTED || state == HandleState.SELECTED_VERTEX ? thickWidth
					: state == HandleState.HOVERED ? mediumWidth : thinWidth);
			appearance.setLineAttributes(width);
		}
		final PolygonAttributes polygon = lookUp(polygons, name, style);
		if (polygon != null)
			appearance.setPolygonAttributes((PolygonAttributes) polygon.cloneNodeComponent(true));
		final PointAttributes point = lookUp(points, name, style);
		if (point != null)
			appearance.setPointAttributes((PointAttributes) point.cloneNodeComponent(true));
		final TransparencyAttributes transparency = lookUp(transparencies, name, style);
		if (transparency != null)
			appearance.setTransparencyAttributes((TransparencyAttributes) transparency.cloneNodeComponent(true));
		else if (extra)
			appearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.FASTEST, 0.5f));
		if (renderingAttributes != null)
			appearance.setRenderingAttributes(renderingAttributes);

		// the look's own colour (AppearanceStyles resolves its override and highlight colours through its own
		// resolve* methods for the callers that ask)
		final Color3f diffuse = new Color3f(color.getRGBColorComponents(null));
		final Material cached = lookUp(materials, name, style);
		final Material material = cached != null ? (Material) cached.cloneNodeComponent(true) : new Material();
		// A cached material keeps its own diffuse colour and shininess; only a new material takes
		// the look's colour and the given shininess.
		if (cached == null) {
			material.setDiffuseColor(diffuse);
			material.setShininess(shininess);
		}
		// Lighting follows the option even on a cached material's clone.
		material.setLightingEnable(option);
		// Lets the material's colours be read and changed after the appearance goes live.
		material.setCapability(Material.ALLOW_COMPONENT_READ);
		material.setCapability(Material.ALLOW_COMPONENT_WRITE);
		appearance.setMaterial(material);
		appearance.setColoringAttributes(new ColoringAttributes(diffuse, ColoringAttributes.SHADE_GOURAUD));
		return appearance;
	}

	private static <T> T lookUp(Map<String, T> map, String name, String style) {
		if (map == null)
			return null;
		// The name's entry wins; the style's entry is only the fallback.
		final T value = map.get(name);
		return value != null ? value : map.get(style);
	}
}
