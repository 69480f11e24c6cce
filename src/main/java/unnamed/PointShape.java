package unnamed;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.function.Consumer;

import geom.Attribute;
import geom.IntPoint;
import geom.Vec3;
import org.apache.poi.util.NotImplemented;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Shape3D;

public class PointShape extends BranchGroup {
	private static final float DEFAULT_POINT_SIZE = 1.0F;

	private static final boolean DEFAULT_ANTIALIASING = false;

	protected static final PointAttributes pointAttrDefault;

	protected static final PointAttributes pointAttrShader;

	protected static final PointAttributes pointAttrSmall;

	protected static final PointAttributes pointAttributes;

	protected static final double invPi = 0.31830987334251404;

	private static final String keyPrimary;

	private static final String keySecondary;

	public static final String keyTertiary;

	@NotImplemented
	@Deprecated
	public static final String keyDeprecatedA;

	@NotImplemented
	@Deprecated
	public static final String keyDeprecatedB;

	public static final String keyQuaternary;

	public static final String keyQuinary;

	public static final String keySenary;

	private ShaderAppearance appearance = createAppearance();
	private int level = 0;

	public int getLevel() {
		return level;
	}

	private BoundingBox2 data = null;

	private Shape3D shape;
	private ScheduledFuture<?> task;

	private boolean active;

	private Uniform sizeUniform;

	private Vec3 vec3;

	private Uniform colorUniform;

	private Uniform alphaUniform;

	private Uniform edgeUniform;

	private Uniform widthUniform;

	private Uniform heightUniform;

	private Uniform indexUniform;

	private Uniform opacityUniform;

	private static ShaderHelper helper;

	private static final String[] keys;

	static {
		// decodes the packed key table: length-prefixed segments, each xored with a
		// per-part key and a 7-step mask
		final String[] decoded = new String[38];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\u000b';
		int position = -1;
		int key = 20;
		boolean secondPart = false;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			final char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 19;
					break;
				case 1:
					mask = 58;
					break;
				case 2:
					mask = 68;
					break;
				case 3:
					mask = 48;
					break;
				case 4:
					mask = 97;
					break;
				case 5:
					mask = 12;
					break;
				default:
					mask = 103;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (chars.length > index);
			decoded[count++] = new String(chars).intern();
			if ((position += segmentLength) < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			secondPart = true;
			packed = "";
			packedLength = "".length();
			segmentLength = '\u0013';
			position = -1;
			key = 53;
		}
		keys = decoded;

		keyDeprecatedB = keys[4];

		keySecondary = keys[21];

		keyQuaternary = keys[13];

		keyTertiary = keys[2];

		keyDeprecatedA = keys[34];

		keySenary = keys[37];

		keyPrimary = keys[19];

		keyQuinary = keys[9];

		pointAttrDefault = new PointAttributes(1.0F, false);
		pointAttrShader = new PointAttributes(1.0F, false);
		pointAttrSmall = new PointAttributes(1.0F, false);
		pointAttributes = new PointAttributes(1.0F, false);
		pointAttributes.setCapability(1);
		pointAttributes.setCapability(3);
		AppContext3.register((Consumer<AppContext3>) PointShape::applyPointSettings,
				new LiteralMessage(keys[20]));
		helper = ShaderHelper.create(keys[3]);
	}

	public void setActive(final boolean active) {
		this.active = active;
		helper.setUniform(appearance, keys[31], this.active ? 1F : 0F);
	}

	public boolean isActive() {
		return active;
	}

	public BoundingBox2 getData() {
		return data;
	}

	@Override
	public void detach() {
		super.detach();
		if (task != null)
			task.cancel(false);
	}

	/** Drops the geometry the shape holds once it is detached for good; its point count (getLevel) stays. */
	public void dispose() {
		if (task != null)
			task.cancel(false);
		if (shape != null)
			shape.removeAllGeometries();
	}

	/** Colours the points by their distance values along the ramp, or stops doing so (also when there is no ramp). */
	public void setDistances(final boolean enabled, final ColorRamp ramp) {
		applyMaterial(enabled && ramp != null, ramp);
	}

	private static ShaderAppearance createAppearance() {
		final ShaderAppearance ap = helper.newAppearance((Canvas3D) null);
		ap.setPointAttributes(pointAttributes);
		return ap;
	}

	public PointShape() {
		setPickable(false);
		setCapability(17);
		setUserData(keys[8]);

		sizeUniform = helper.getUniform(appearance, keys[32], Float.class);
		colorUniform = helper.getUniform(appearance, keys[22], IntPoint.class);
		alphaUniform = helper.getUniform(appearance, keys[23], Float.class);
		edgeUniform = helper.getUniform(appearance, keys[25], Float.class);
		widthUniform = helper.getUniform(appearance, keys[6], Float.class);
		heightUniform = helper.getUniform(appearance, keys[14], Float.class);
		indexUniform = helper.getUniform(appearance, keys[1], Integer.class);
		final int t = CloudUtils.getFallbackCode();
		opacityUniform = helper.getUniform(appearance, keys[35], Float.class);
		helper.setUniform(appearance, keys[5], 1F);
		helper.setUniform(appearance, keys[0], 1F);
		helper.setUniform(appearance, keys[17], 1F);

		shape = new Shape3D();
		shape.setCapability(13);
		shape.setCapability(15);
		shape.setAppearance(appearance);
		addChild(shape);
		if (Flags4.isEnabled()) {
			final int h = t;
			final int strand = h + 1;
			CloudUtils.setMode(strand);
		}
	}

	public boolean updatePosition(Attribute var) {
		final boolean reclaim = isAbove(var, vec3);
		if (var == null || reclaim) {
			final Vec3 pos3d = var == null ? new Vec3()
					: new Vec3(var.x, var.y, var.z, 0.0F);
			final float useParticle = var == null ? 0F : 1F;
			helper.setUniform(appearance, keys[16], useParticle);
			helper.setUniform(appearance, keys[7], pos3d);
		}
		return reclaim;
	}

	// true when the point lies higher than the stored position, or nothing is stored yet
	private static boolean isAbove(final Attribute var, final Vec3 vec31) {
		return var != null && (vec31 == null || var.getY() > vec31.getY());
	}

	public PointShape(final PointArrayBuilder geometry, final boolean active2) {
		this();
		active = active2;

		data = new BoundingBox2();
		if (geometry != null)
			data.include(geometry.sink);

		applyShape(geometry);

		setVisibleFlag(false);
	}

	public void applyShape(final PointArrayBuilder vertex) {
		final String style2 = vertex != null ? vertex.getName() : null;
		level = vertex != null ? vertex.vertexCount : 0;
		shape.setAppearance(appearance);
		final Geometry geom = vertex != null ? vertex.geometry : null;
		if (geom != null) {
			if (shape.getGeometry() != geom) {
				shape.setGeometry(geom);
			}
			shape.setUserData(style2);
		}
	}

	public PointShape(final List<PointState> data, final Options2 particles) {
		this();
		this.data = new BoundingBox2();
		if (data == null || data.isEmpty())
			return;
		this.data.addAll(data);
		applyGeometries(data, particles);
	}

	private void applyGeometries(final List<PointState> data, final Options2 particles) {
		if (CollectionUtil.isEmpty(data))
			return;
		final PointArrayBuilder builder = new PointArrayBuilder(data.stream(), data.size(), new float[0],
				false,
				false, 10);
		if (builder.hasGeometry()) {
			applyShape(builder);
		}
	}

	public void setAppearance(final Appearance newAppearance) {
		if (shape != null)
			shape.setAppearance(newAppearance);
	}

	public static void applyPointSettings(final AppContext3 ne1) {
		final boolean AA = pointAttributes.getPointAntialiasingEnable();
		final float size = ne1.getPointSize();
		PointShape.setPointState(size, AA);
	}

	public static void setPointState(final float size, final boolean AA) {
		setPointSize(size);
		setPointAntialias(AA);
	}

	public static void setPointSize(final float size) {
		pointAttributes.setPointSize(size);
	}

	public static void setPointAntialias(final boolean AA) {
		pointAttributes.setPointAntialiasingEnable(AA);
	}

	public void tick(final float sceneAnalysis, final boolean singleton, final double initialiseScene, Attribute var,
			final Settings3 materialInput) {
	}

	public static boolean isPointAntialias() {
		return pointAttributes.getPointAntialiasingEnable();
	}

	public static PointAttributes getPointAttributes() {
		return pointAttributes;
	}

	public void setParameters(final IntPoint size, final float x, final float y, final float color, final float dimension,
			final int spread) {
		colorUniform.setValue(size);
		edgeUniform.setValue(x);
		alphaUniform.setValue(y);
		widthUniform.setValue(color);
		heightUniform.setValue(dimension);
		indexUniform.setValue(spread);
	}

	/**
	 * The size uniforms in the form the cached nodes give them: the scene's point scale, the least and greatest point
	 * size, the point spacing of the node's level, the offset the points are shifted by and the point budget (the
	 * last five in the slots of setParameters, the scale in the size uniform).
	 */
	public void setPointParameters(final float scale, final float minSize, final float maxSize, final float spacing,
			final float offset, final int limit) {
		setBrightness(scale);
		edgeUniform.setValue(minSize);
		alphaUniform.setValue(maxSize);
		widthUniform.setValue(spacing);
		heightUniform.setValue(offset);
		indexUniform.setValue(limit);
	}

	/** Draws the points in the view style picked (StatsRecorder.getStyle). */
	public void applyStyle(final int style) {
		helper.setUniform(appearance, keyTertiary, Integer.valueOf(style));
	}

	/** Draws the points in their own colours, or not. */
	public void enableColor(final boolean enabled) {
		helper.setUniform(appearance, keyPrimary, enabled ? 1F : 0F);
	}

	/** Blends the points' own colours with the shading, or not. */
	public void enableColorBlend(final boolean enabled) {
		helper.setUniform(appearance, keySecondary, enabled ? 1F : 0F);
	}

	public void setOpacity(final double squareness) {
		opacityUniform.setValue((float) squareness);
	}

	public void setBrightness(final float rgba) {
		if (sizeUniform == null)
			sizeUniform = helper.getUniform(appearance, keys[28], Float.class);
		sizeUniform.setValue(rgba);
	}

	public void applyMaterial(final boolean enabled, final ColorRamp ramp) {
		final int mode = CloudUtils.getFallbackCode();
		if (enabled) {
			helper.setUniform(appearance, keys[18], 1F);
			helper.setUniform(appearance, keys[12], ramp.positions());
			helper.setUniform(appearance, keys[29], ramp.colors());
			helper.setUniform(appearance, keys[10], ShaderHelper.toUniform(ramp.blend()));
			helper.setUniform(appearance, keys[11], Integer.valueOf(ramp.colorCount()));
			if (mode != 0)
				return;
		}
		helper.setUniform(appearance, keys[27], 0F);
		helper.setUniform(appearance, keys[36], ColorRamp.UNSET_POSITIONS);
		helper.setUniform(appearance, keys[26], ColorRamp.DEFAULT_TUPLES);
		helper.setUniform(appearance, keys[30], ShaderHelper.EMPTY_UNIFORM);
		helper.setUniform(appearance, keys[33], Integer.valueOf(0));
	}

	public void reset() {
		helper.resetUniforms(appearance);
	}

	public void setHighlighted(final boolean highlighted) {
		helper.setUniform(appearance, keys[15], highlighted ? 1F : 0F);
	}

	public void setVisibleFlag(final boolean visible) {
		helper.setUniform(appearance, keys[24], Boolean.valueOf(visible));
	}
}
