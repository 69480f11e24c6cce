/*
 * Builds and drives one textured ring of a sphere-shaped preview in a Java 3D scene graph. create
 * builds a triangle-strip patch of a unit sphere, or reuses one from a static cache, and wraps it
 * in a Shape3D under the node's transform group; shader uniforms are looked up by names taken from
 * a string table filled at class load. Textures reach the shader through helper.bindTexture on six
 * fixed slots: applyTextures fills the color, depth and colormap slots, while the ring's own image
 * goes to FLAG_SLOT. loadTexture fetches that image lazily from the owner and registers the node
 * as the texture's filter, which is what isShowing answers for. setState drives the lifecycle, and
 * after dispose both setState and applyTexture do nothing.
 */
package unnamed;

import geom.DoublePoint3;
import geom.FloatVector3;

import annotations.NotNull;
import annotations.Nullable;

import app.resource.CacheEvent;
import app.resource.Filter;
import app.resource.ImageFactory;
import app.resource.TextureKey;
import app.resource.ImageSource;
import app.resource.TextureValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TriangleStripArray;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point2i;
import org.jogamp.vecmath.TexCoord2f;
import org.jogamp.vecmath.Tuple2i;

public class GlowRingNode extends ShaderNode implements Filter<Texture> {
	
	/**
	 * Bound to FLAG_SLOT by dispose; TRANSPARENT_STYLE is the fallback that pickColor returns for
	 * a missing colormap.
	 */
	private static final TextureCache DEFAULT_TYPE;
	private static final DefaultImage TRANSPARENT_STYLE;
	private static final double TWO_PI = 2.0D * Math.PI;
	private static final int SLICE_COUNT = 50;
	private static final int MIN_SLICES = 3;
	private static final boolean ENABLED = true;
	private static final boolean DISABLED = false;
	
	protected final Uniform shadowAlpha;
	protected final Uniform glowAlpha;
	protected final Uniform glowOffsetY;
	protected final Uniform glowOffset;
	protected final Uniform glowScale;
	protected final Uniform glowOffsetX;
	
	/**
	 * Texture units passed to helper.bindTexture: applyTextures fills the color, depth and three
	 * colormap slots, and applyTexture and dispose own FLAG_SLOT.
	 */
	static final int COLOR_SLOT       = 0;
	static final int DEPTH_SLOT       = 1;
	static final int FLAG_SLOT        = 2;
	static final int MASK_SLOT        = 3;
	static final int PATCH_COLOR_SLOT = 4;
	static final int PATCH_DEPTH_SLOT = 5;
	
	/**
	 * Together these pick the ring's image through ImageRequest.keyFor(level, index) in
	 * loadTexture.
	 */
	private int index;
	private int level;
	
	@NotNull
	private final TextureOwner owner;
	/**
	 * Filled only by buildGeometry and read by create, so every node made with an equal key shares
	 * one Geometry instance, each wrapped in its own Shape3D.
	 */
	private static final HashMap<ByteQuad, Geometry> GEOMETRY_CACHE = new HashMap<>();
	
	/**
	 * Null until the first loadTexture call, then kept for the life of the node.
	 */
	private TextureValue texture;
	private final float radius;
	private final Shape3D shape;
	private ImageRequest sizeSource;
	
	/**
	 * Entries are used by fixed index as the shader program name and as uniform names in the
	 * constructor and the setters.
	 */
	private static final String[] strings;
	
	static {
		// the string table is stored encoded and decoded on class load
		String[] decoded = new String[18];
		int count = 0;
		String data = "";
		int length = data.length();
		int partLength = 13;
		int position = -1;
		int key = 18;
		boolean lastBlock = false;
		// Each part is read at position + 1, and the char that follows it holds the next part's
		// length; when the first block runs out, a second block with its own key and first length
		// is read once.
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			decoded[count++] = decode(data.substring(position, position + partLength), key);
			if ((position += partLength) < length) {
				partLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			length = data.length();
			partLength = 11;
			position = -1;
			key = 76;
			lastBlock = true;
		}
		strings = decoded;
		DEFAULT_TYPE = TextureCache.EMPTY;
		TRANSPARENT_STYLE = DefaultImage.TRANSP;
	}
	
	/**
	 * Each char is XORed with the key combined with one of seven masks, chosen by the char's
	 * position modulo 7, and the result is interned.
	 */
	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int position = 0;
		do {
			int mask;
			switch (position % 7) {
				case 0:
					mask = 97;
					break;
				case 1:
					mask = 22;
					break;
				case 2:
					mask = 77;
					break;
				case 3:
					mask = 52;
					break;
				case 4:
					mask = 3;
					break;
				case 5:
					mask = 21;
					break;
				default:
					mask = 63;
					break;
			}
			chars[position] = (char) (chars[position] ^ (key ^ mask));
			position++;
		} while (position < chars.length);
		return new String(chars).intern();
	}
	
	private GlowRingNode(PreviewStore store, int ringIndex, int ringLevel, Geometry geometry, boolean ringHighlight, float radiusMultiplier, ImageRequest key,
			@NotNull TextureOwner owner
	) {
		super(strings[3], store);
		
		this.radius = radiusMultiplier;
		this.sizeSource = key;
		// Uniforms are looked up on the appearance created by the superclass before any default is
		// set, so the fields are ready before setGlowParams can update them.
		this.shadowAlpha = helper.getUniform(appearance, strings[10], Float.class);
		this.glowAlpha = helper.getUniform(appearance, strings[11], Float.class);
		
		this.glowOffsetY = helper.getUniform(appearance, strings[7], Float.class);
		this.glowOffset = helper.getUniform(appearance, strings[13], Point2i.class);
		this.glowScale = helper.getUniform(appearance, strings[1], Float.class);
		this.glowOffsetX = helper.getUniform(appearance, strings[6], Float.class);
		
		/*
		 * Init default values;
		 */
		this.shadowAlpha.setValue(Float.valueOf(0f));
		this.glowAlpha.setValue(Float.valueOf(0f));
		
		this.glowOffsetY.setValue(Float.valueOf(0f));
		this.glowOffset.setValue(new Point2i(0, 0));
		this.glowScale.setValue(Float.valueOf(0f));
		this.glowOffsetX.setValue(Float.valueOf(0f));
		
		// A null owner fails here with NullPointerException rather than later in loadTexture.
		this.owner = Objects.requireNonNull(owner);
		
		// The shape shares the node's appearance, so every uniform and texture bound on it applies
		// to this ring.
		this.shape = new Shape3D(geometry);
		shape.setAppearance(this.appearance);
		this.group.addChild(shape);
		
		this.index = ringIndex;
		
		this.level = ringLevel;
		
		// rotY sets a quarter turn about Y, and setScale then scales uniformly while keeping that
		// rotation; a multiplier of 2 doubles the ring's size.
		Transform3D transform = new Transform3D();
		transform.rotY(Math.PI / 2.0D);
		transform.setScale(radiusMultiplier);
		this.group.setTransform(transform);
	}
	
	/**
	 * The texture is resolved once and cached, so later calls return the same value even if the
	 * owner's fallback setting changes.
	 */
	public TextureValue loadTexture() {
		if (this.texture != null) { return this.texture; }
		if (this.owner == null) { return this.texture; }
		ImageRequest key = (this.owner.getSettings().isFallback()) ? ImageRequest.FALLBACK : this.sizeSource;
		
		ImageSource<?> source = this.owner.find(key.keyFor(this.level, this.index));
		// register(this) makes this node a filter of the texture; dispose undoes it with
		// removeFilter.
		this.texture = ImageFactory.instance.getTexture(TextureKey.of(source)).register(this);
		return this.texture;
	}
	
	@Override
	public void setGlowParams(Float transpose, Float offsetY, Float offsetX, Float scale, Tuple2i pos, Float delta, Float opacity) {
		// The superclass handles the parameters first, then each value is pushed to its own
		// uniform, with delta feeding shadowAlpha and transpose feeding glowAlpha.
		super.setGlowParams(transpose, offsetY, offsetX, scale, pos, delta, opacity);
		this.shadowAlpha.update(delta);
		
		this.glowAlpha.update(transpose);
		this.glowOffsetY.update(offsetY);
		this.glowOffset.update(pos);
		this.glowScale.update(scale);
		this.glowOffsetX.update(offsetX);
		// Opacity has no cached uniform field and is set by name on every call.
		helper.setUniform(appearance, strings[17], opacity);
	}
	
	/**
	 * Missing or not-yet-loaded inputs are replaced by empty or transparent textures, so every
	 * slot is always bound.
	 */
	public void applyTextures(Map<TextureChannel, @NotNull Holder<TextureCache>> colormaps, Map<TextureChannel, TextureValue> textures) {
		TextureValue texDepth = pickTexture(textures, TextureChannel.TEXT_DEPTH);
		
		helper.bindTexture(appearance, COLOR_SLOT, pickTexture(textures, TextureChannel.TEXT_COLOR));
		helper.bindTexture(appearance, DEPTH_SLOT, texDepth);
		helper.bindTexture(appearance, MASK_SLOT, pickColor(colormaps, TextureChannel.TEXT_MASK_Z));
		helper.bindTexture(appearance, PATCH_COLOR_SLOT, pickColor(colormaps, TextureChannel.TEXT_PATCH_COLOR_Z));
		helper.bindTexture(appearance, PATCH_DEPTH_SLOT, pickColor(colormaps, TextureChannel.TEXT_PATCH_DEPTH_Z));
		
		// This overwrites any glowAlpha set by setGlowParams: 1 when the depth texture is loaded,
		// otherwise 0.
		this.glowAlpha.update(texDepth.isLoaded() ? 1.0F : 0.0F);
	}
	
	private TextureValue pickTexture(Map<TextureChannel, TextureValue> data, TextureChannel key) {
		TextureValue value = data.get(key);
		
		if ((value != null) && (value.isLoaded())) { return value; }
		
		return TextureValue.empty();
	}
	
	private TextureCache pickColor(Map<TextureChannel, Holder<TextureCache>> colormaps, TextureChannel key) {
		Holder<TextureCache> data = colormaps.get(key);
		Object object;
		// The holder is polled with getNow, so a colormap still pending shows as transparent until
		// applyTextures runs again.
		if ((data == null) || (!((object = data.getNow()) instanceof TextureCache))) { return TRANSPARENT_STYLE.texture(); }
		
		return (TextureCache) object;
	}
	
	@Override
	public void setState(@NotNull DisplayState state) {
		boolean debug = Math2.isDebug();
		Objects.requireNonNull(state);
		
		// Calls made before the appearance exists or after dispose leave the recorded state
		// unchanged.
		if ((this.appearance == null) || (this.disposed)) { return; }

		// Repeating the current state does nothing, so a second SHOWN does not register another
		// load callback.
		if (state == this.state) { return; }
		
		this.state = state;
		
		switch (state) {
			case HIDDEN: {
				this.applyTexture(null);
				return;
			}
			case SHOWN: {
				// Cleared first so the ring counts as not visible until applyTexture binds a valid
				// texture.
				this.visibleFlag = false;
				TextureValue wrapper = loadTexture();
				if (wrapper.isLoaded()) {
					applyTexture(wrapper);
					// In debug mode a texture that is already loaded is also handed to the load
					// callback, so it is applied a second time.
					if (!debug) return;
				}
				
				// onTextureLoaded checks the state again, so a switch away from SHOWN before
				// loading ends keeps the texture unbound.
				wrapper.whenLoaded().thenAccept(this::onTextureLoaded);
				return;
			}
			case DEBUG: {
				this.applyTexture(PreviewStore.DEBUG_TEXTURE);
				return;
			}
			// Any other state is only recorded.
			default: {
				return;
			}
		}
	}
	
	@Override
	public synchronized void dispose() {
		// Set first so that setState and applyTexture become no-ops from here on.
		this.disposed = true;
		helper.resetUniforms(this.appearance);
		if (this.texture != null) {
			this.texture.removeFilter(this);
		}
		helper.bindTexture(this.appearance, FLAG_SLOT, DEFAULT_TYPE);
	}
	
	/**
	 * Geometry depends only on the ByteQuad key, while level and owner make each node fetch its
	 * own image.
	 */
	public static GlowRingNode create(PreviewStore deviceEntry, int ringIndex, int ringCount, int sliceSplit, float scale,
			ImageRequest key,
			@NotNull TextureOwner owner
	) {
		Geometry geometry;
		// 50 / sliceSplit is integer division: sliceSplit 8 gives 6 slices, 20 gives 2, which is
		// raised to the floor of 3, and 0 throws ArithmeticException.
		int sliceCount = Math.max(3, (int) Math.ceil(50 / sliceSplit));
		ByteQuad constructor = new ByteQuad(ringIndex, ringCount, sliceSplit, sliceCount);
		
		if (GEOMETRY_CACHE.containsKey(constructor)) {
			geometry = GEOMETRY_CACHE.get(constructor);
		} else {
			geometry = buildGeometry(constructor);
		}
		
		boolean ringHighlight = (ringIndex >= sliceSplit);
		
		// Example: sliceSplit 4 and ringIndex 2 give 2 * 3 + 1 - 2 = 5.
		int ringLevel = 2 * (sliceSplit - 1) + 1 - ringIndex;
		
		GlowRingNode node = new GlowRingNode(deviceEntry, ringCount, ringLevel, geometry, ringHighlight, scale, key, owner);
		return node;
	}
	
	/**
	 * Makes flags strips, each with 2 * (flags + 1) vertices in pairs alternating between the
	 * current and the previous ring edge; flags 4 gives 4 strips of 10 vertices, 40 in all.
	 */
	private static Geometry buildGeometry(ByteQuad constructor) {
		int segmentCount = 2 + 2 * constructor.flags;
		
		int[] segmentCounts = new int[constructor.flags];
		Arrays.fill(segmentCounts, segmentCount);
		
		int vertexCount = segmentCount * segmentCounts.length;
		
		// texture units 0 and 1 read coordinate set 0, unit 2 reads set 1
		int[] stripStart = new int[3];
		stripStart[2] = 1;
		
		int geometryType = 39;
		int format = 2;
		
		// Example: size 4 and flags 2 give arcLength 0.25, so each strip lowers arcwind by 0.125
		// and each slice moves arc by 0.0625, half of arcLength across a strip.
		double arcMin = constructor.offset / (2.0D * constructor.size);
		double arcMax = 1.0D - (double) constructor.start / constructor.size;
		
		double arcLength = 1.0D / constructor.size;
		DoublePoint3 point = new DoublePoint3();
		FloatVector3 normal = new FloatVector3();
		TexCoord2f uv1 = new TexCoord2f();
		TexCoord2f uv2 = new TexCoord2f();
		
		TriangleStripArray geometry = new TriangleStripArray(vertexCount, geometryType,
				format, stripStart, segmentCounts);
		
		double baseArc = 1.5707963267948966D;
		double arcwind = arcMax;
		// Latitude is pi/2 - arcwind * pi, so arcwind 1 maps to the bottom pole and 0 to the top.
		double arc2 = baseArc - arcwind * 3.141592653589793D;
		double phi2 = Math.sin(arc2);
		double radius2 = Math.cos(arc2);
		
		int vertex = 0;
		Color3f[] colors = { new Color3f(1.0F, 0.0F, 0.5F), new Color3f(0.0F, 1.0F, 0.5F), new Color3f(0.0F, 0.5F, 1.0F), new Color3f(0.5F, 1.0F, 0.0F) };
		Color3f color = null;
		
		float[] arc1Texcoords = new float[constructor.flags + 1];
		float[] arc2Texcoords = new float[constructor.flags + 1];
		for (int segment = 1; segment <= constructor.flags; segment++) {
			// the previous ring forms the second edge of each strip
			double previousArcwind = arcwind;
			double previousPhi = phi2;
			double previousRadius = radius2;
			arcwind = arcMax - segment * arcLength / constructor.flags;
			
			double logDepth = baseArc - arcwind * 3.141592653589793D;
			phi2 = Math.sin(logDepth);
			radius2 = Math.cos(logDepth);
			for (int slice = 0; slice <= constructor.flags; slice++) {
				double arc = arcMin + slice * 0.5D * arcLength / constructor.flags;
				
				double phi = TWO_PI * arc;
				double radius1 = Math.sin(phi);
				double logProgress = Math.cos(phi);
				
				// A unit-sphere point at longitude 2 * pi * arc and the current latitude; abs
				// keeps the ring radius non-negative.
				point.set(radius1 * Math.abs(radius2), phi2, -logProgress * Math.abs(radius2));
				// Normals are the negated position, so they point toward the sphere's centre.
				normal.set((float) -point.x, (float) -point.y,
						(float) -point.z);
				
				// Set 0 maps arc and latitude onto the image, while set 1 spans 0 to 1 over this
				// patch's slice and strip grid.
				uv1.x = (float) arc;
				uv1.y = 1.0F - (float) arcwind;
				if (segment == 1) {
					arc1Texcoords[slice] = uv1.x;
				}
				if (segment == constructor.flags) {
					arc2Texcoords[slice] = uv1.x;
				}
				
				uv2.x = (float) slice / constructor.flags;
				uv2.y = (float) segment / constructor.flags;
				
				// Vertex colors cycle through the four entries by vertex number.
				color = colors[vertex % colors.length];
				
				// A failed vertex write is only logged at debug level, and the vertex counter
				// still advances.
				try {
					geometry.setNormal(vertex, normal);
					geometry.setCoordinate(vertex, point);
					geometry.setTextureCoordinate(0, vertex, uv1);
					geometry.setTextureCoordinate(1, vertex, uv2);
					geometry.setColor(vertex, color);
				} catch (Exception e) {
					Log.logger.debug(Log.stackTrace(e));
				}
				
				vertex++;
				
				// Same longitude on the previous edge, whose latitude values were saved before
				// this strip's values were computed.
				point.set(radius1 * Math.abs(previousRadius), previousPhi,
						-logProgress * Math.abs(previousRadius));
				normal.set((float) -point.x, (float) -point.y,
						(float) -point.z);
				
				uv1.y = 1.0F - (float) previousArcwind;
				uv2.y = (segment - 1.0F) / constructor.flags;
				
				color = colors[vertex % colors.length];
				
				try {
					geometry.setNormal(vertex, normal);
					geometry.setCoordinate(vertex, point);
					geometry.setTextureCoordinate(0, vertex, uv1);
					geometry.setTextureCoordinate(1, vertex, uv2);
					geometry.setColor(vertex, color);
				} catch (Exception e) {
					Log.logger.debug(Log.stackTrace(e));
				}
				
				vertex++;
			}
		}
		
		// Stored under the key so that the next create call with an equal key skips the build.
		GEOMETRY_CACHE.put(constructor, geometry);
		return geometry;
	}
	
	@Override
	public void setColors(float colorIndex, float selectedIndex, float pickerIndex, float brightness, float threshold) {
		// Each value goes straight to a shader uniform by name; nothing is kept on the node.
		this.helper.setUniform(this.appearance, strings[4], Float.valueOf(colorIndex));
		this.helper.setUniform(this.appearance, strings[9], Float.valueOf(selectedIndex));
		this.helper.setUniform(this.appearance, strings[0], Float.valueOf(pickerIndex));
		this.helper.setUniform(this.appearance, strings[5], Float.valueOf(brightness));
		this.helper.setUniform(this.appearance, strings[8], Float.valueOf(threshold));
	}
	
	/**
	 * A valid texture is bound and faded in with startTransition; otherwise the transition is
	 * reset to 0 and an empty texture takes its place.
	 */
	public void applyTexture(@Nullable TextureValue texture) {
		if ((this.appearance == null) || (this.disposed)) { return; }
		
		if (CacheEvent.isValid(texture)) {
			this.visibleFlag = true;
			applySize(texture.getSize());
			this.helper.bindTexture(this.appearance, FLAG_SLOT, texture);
			startTransition();
		} else {
			this.visibleFlag = false;
			this.cycle = 0L;
			this.valueSink.setValue(Float.valueOf(0.0F));
			this.helper.bindTexture(this.appearance, FLAG_SLOT, TextureValue.empty());
		}
	}
	
	@Override
	public boolean isShowing(CacheEvent<? extends Texture> other) {
		// True only while the node is not hidden, its group is live and the event equals the
		// texture this node registered with.
		if (this.state == DisplayState.HIDDEN) { return false; }
		if (!this.group.isLive()) { return false; }
		if (other == null) { return false; }
		if (other.equals(this.texture)) { return true; }
		return false;
	}
	
	/**
	 * In strict mode each channel sets only its own uniform; otherwise control falls through to
	 * the later cases and ends in the default log call, which is also where any other channel
	 * goes.
	 */
	void setTextureFlag(@NotNull TextureChannel flag, boolean enabled) {
		boolean strict = Math2.isStrict();
		
		float enabledFloat = (enabled) ? 1.0F : 0.0F;
		switch (flag) {
			case TEXT_MASK_Z:
				this.helper.setUniform(this.appearance, strings[16], Float.valueOf(enabledFloat));
				if (strict) return;
				// fall through
			case TEXT_PATCH_COLOR_Z:
				this.helper.setUniform(this.appearance, strings[2], Float.valueOf(enabledFloat));
				if (strict) return;
				// fall through
			case TEXT_PATCH_DEPTH_Z:
				this.helper.setUniform(this.appearance, strings[12], Float.valueOf(enabledFloat));
				if (strict) return;
				// fall through
			default:
				Log.logger.error(strings[14]);
		}
	}
	
	public void setVisible(boolean visible) {
		// 1 when visible, 0 when not.
		this.helper.setUniform(this.appearance, strings[15], Float.valueOf(visible ? 1.0F : 0.0F));
	}

	private void onTextureLoaded(Texture texture) {
		// Callback from the load future; it reloads through loadTexture, which returns the cached
		// value.
		if (this.state == DisplayState.SHOWN) {
			applyTexture(loadTexture());
		}
	}
}
