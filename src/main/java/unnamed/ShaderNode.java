package unnamed;

import java.awt.Dimension;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Point2i;
import org.jogamp.vecmath.Tuple2i;

import annotations.NotNull;
import app.resource.CacheEvent;
import app.resource.Filter;

/**
 * A node of a preview drawn by a GLSL program (see {@link ShaderHelper}): its shapes hang under {@link #group} and
 * share {@link #appearance}. It holds the texture it shows while it is shown ({@link DisplayState}); a texture that
 * is put in fades in to the node's glow opacity.
 */
public abstract class ShaderNode implements Filter<Texture> {

	/** The uniforms the base sets: the fade level of the shown texture and its size in pixels. */
	private static final String FADE_UNIFORM = "fade";
	private static final String SIZE_UNIFORM = "textureSize";

	@NotNull
	protected final ShaderHelper helper;
	@NotNull
	protected final ShaderAppearance appearance;
	@NotNull
	protected final TransformGroup group;
	/** The store of the previews this node belongs to. */
	protected final PreviewStore store;
	/** The fade level of the shown texture: 0 while none is shown. */
	@NotNull
	protected final Uniform valueSink;

	protected DisplayState state = DisplayState.HIDDEN;
	protected boolean disposed;
	/** Whether a texture of the node's own is shown. */
	protected boolean visibleFlag;
	/** When the shown texture was put in (System.currentTimeMillis()); 0 while none is shown. */
	protected long cycle;

	private float opacity = 1.0F;

	protected ShaderNode(String programName, PreviewStore store) {
		this.store = store;
		this.helper = ShaderHelper.create(programName);
		this.appearance = helper.newAppearance(null);
		// Java3D lets a live or compiled appearance change its texture unit state only with these
		// capabilities. Without them, putting a texture in later throws.
		appearance.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_READ);
		appearance.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_WRITE);
		this.group = new TransformGroup();
		// The same rule holds for changing the group's transform once it is live.
		group.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		group.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		this.valueSink = helper.getUniform(appearance, FADE_UNIFORM, Float.class);
		// The node starts at fade 0, so nothing shows before a texture is put in.
		valueSink.setValue(Float.valueOf(0.0F));
	}

	/** Shows the node's texture, the debug texture or nothing. */
	public abstract void setState(@NotNull DisplayState state);

	/** Sets the colour index of the node and those of the selection and the picker, its brightness and threshold. */
	public abstract void setColors(float colorIndex, float selectedIndex, float pickerIndex, float brightness,
			float threshold);

	/** Whether {@code texture} is the texture the node shows now. */
	public abstract boolean isShowing(CacheEvent<? extends Texture> texture);

	/** A texture's events are taken while the node shows it. */
	@Override
	public boolean accepts(CacheEvent<? extends Texture> event) {
		return isShowing(event);
	}

	/**
	 * Sets the glow of the node; the base keeps the opacity (when given) as the level its texture fades in to, and
	 * applies it to a texture shown now.
	 */
	public void setGlowParams(Float transpose, Float offsetY, Float offsetX, Float scale, Tuple2i pos, Float delta,
			Float opacity) {
		// A null opacity keeps the level set before, which is 1 at first.
		if (opacity != null)
			this.opacity = opacity.floatValue();
		// Without a texture of its own shown, only the level is kept; the next startTransition
		// applies it.
		if (visibleFlag)
			valueSink.setValue(Float.valueOf(this.opacity));
	}

	/** Fades the texture just put in up to the node's opacity. */
	protected void startTransition() {
		// The uniform jumps to the full opacity at once; cycle only records the start time.
		cycle = System.currentTimeMillis();
		valueSink.setValue(Float.valueOf(opacity));
	}

	/** Hands the size of the texture put in to the program. */
	protected void applySize(@NotNull Dimension size) {
		helper.setUniform(appearance, SIZE_UNIFORM, new Point2i(size.width, size.height));
	}

	/** Drops the node's uniforms; the node shows nothing any more. */
	public synchronized void dispose() {
		// The flag is set before the uniforms are dropped, under the node's lock.
		disposed = true;
		helper.resetUniforms(appearance);
	}
}
