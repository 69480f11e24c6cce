package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.resource.TextureValue;
import geom.IntPoint;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.GLSLShaderProgram;
import org.jogamp.java3d.Shader;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.ShaderAttribute;
import org.jogamp.java3d.ShaderAttributeArray;
import org.jogamp.java3d.ShaderAttributeObject;
import org.jogamp.java3d.ShaderAttributeSet;
import org.jogamp.java3d.ShaderAttributeValue;
import org.jogamp.java3d.SourceCodeShader;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TextureUnitState;
import org.jogamp.vecmath.Point2i;

/**
 * Builds the shader appearances of one named GLSL program and sets their uniforms. The program's sources are the
 * resources shaders/&lt;name&gt;.vert and shaders/&lt;name&gt;.frag; where they are not shipped the appearances carry
 * their uniforms without a program and draw with the fixed pipeline.
 */
public class ShaderHelper {

	/** The value of a uniform that holds nothing. */
	public static final Integer EMPTY_UNIFORM = Integer.valueOf(0);

	/**
	 * Java 3D allows reading and replacing the uniform set, and reading the program, on a live
	 * appearance only with these bits.
	 */
	private static final int[] APPEARANCE_CAPABILITIES = { ShaderAppearance.ALLOW_SHADER_ATTRIBUTE_SET_READ,
			ShaderAppearance.ALLOW_SHADER_ATTRIBUTE_SET_WRITE, ShaderAppearance.ALLOW_SHADER_PROGRAM_READ };

	/**
	 * One helper per name, shared between threads; computeIfAbsent builds each one only once.
	 */
	private static final Map<String, ShaderHelper> HELPERS = new ConcurrentHashMap<>();

	private final String name;
	private final GLSLShaderProgram program;

	private ShaderHelper(String name) {
		this.name = name;
		// The sources are read once, when the helper is built; a missing file leaves the program
		// null.
		this.program = loadProgram(name);
	}

	/** The helper of the named program (one per name). */
	public static ShaderHelper create(String name) {
		// A null name is never cached: every such call builds a fresh helper.
		return name == null ? new ShaderHelper(null) : HELPERS.computeIfAbsent(name, ShaderHelper::new); // an unset (hidden) name: no program
	}

	public static ShaderHelper forName(String name) {
		return create(name);
	}

	/** A shader uniform's form of a switch: 1 or 0. */
	public static Integer toUniform(boolean value) {
		return Integer.valueOf(value ? 1 : 0);
	}

	public String getName() {
		return name;
	}

	public boolean hasProgram() {
		return program != null;
	}

	/** A new appearance running the program, with an empty, writable uniform set. */
	public ShaderAppearance newAppearance(Canvas3D canvas) {
		ShaderAppearance appearance = new ShaderAppearance();
		// Java 3D accepts capabilities only before the appearance goes live or is compiled.
		for (int capability : APPEARANCE_CAPABILITIES)
			appearance.setCapability(capability);
		if (program != null)
			appearance.setShaderProgram(program);
		appearance.setShaderAttributeSet(newAttributeSet());
		return appearance;
	}

	public ShaderAppearance createAppearance(Canvas3D canvas) {
		return newAppearance(canvas);
	}

	/** The uniform of the given name on the appearance, to be set later. */
	public Uniform getUniform(ShaderAppearance appearance, String uniformName, Class<?> type) {
		return new Uniform(this, appearance, uniformName, type);
	}

	/** Sets (or adds) the named uniform of the appearance; an appearance that is no shader appearance takes none. */
	public void setUniform(Appearance appearance, String uniformName, Object value) {
		// A null name or value is ignored, not stored.
		if (!(appearance instanceof ShaderAppearance shaderAppearance) || uniformName == null || value == null)
			return;
		ShaderAttributeSet set = shaderAppearance.getShaderAttributeSet();
		// An appearance made elsewhere may have no set yet; one is made and attached.
		if (set == null) {
			set = newAttributeSet();
			shaderAppearance.setShaderAttributeSet(set);
		}
		Object converted = toShaderValue(value);
		ShaderAttribute attribute = set.get(uniformName);
		// Updated in place only for a single value of the same class; arrays and type changes
		// replace the attribute.
		if (attribute instanceof ShaderAttributeObject object && !(attribute instanceof ShaderAttributeArray)
				&& !(converted instanceof Object[]) && object.getValueClass() == converted.getClass()) {
			object.setValue(converted);
			return;
		}
		// The old attribute is removed so the new one takes its name.
		if (attribute != null)
			set.remove(uniformName);
		ShaderAttributeObject created = converted instanceof Object[] array
				? new ShaderAttributeArray(uniformName, array)
				: new ShaderAttributeValue(uniformName, converted);
		// New attributes are readable and writable, so later calls can update them in place.
		created.setCapability(ShaderAttributeObject.ALLOW_VALUE_READ);
		created.setCapability(ShaderAttributeObject.ALLOW_VALUE_WRITE);
		set.put(created);
	}

	public void setParameter(Appearance appearance, String uniformName, Object value) {
		setUniform(appearance, uniformName, value);
	}

	/** Drops every uniform of the appearance. */
	public void resetUniforms(Appearance appearance) {
		// The set stays attached; only its uniforms go.
		if (appearance instanceof ShaderAppearance shaderAppearance && shaderAppearance.getShaderAttributeSet() != null)
			shaderAppearance.getShaderAttributeSet().clear();
	}

	/** Puts {@code texture} in texture unit {@code slot} of the appearance (none: the unit draws no texture). */
	public void bindTexture(Appearance appearance, int slot, Texture texture) {
		TextureUnitState[] units = appearance.getTextureUnitState();
		// The unit array grows to slot + 1 and keeps its units. Example: two units and slot 3 give
		// four entries, entry 2 null. A negative slot throws.
		if (units == null || units.length <= slot) {
			TextureUnitState[] grown = new TextureUnitState[slot + 1];
			if (units != null)
				System.arraycopy(units, 0, grown, 0, units.length);
			// The grown array is set first, so that the slot exists when it is filled below.
			appearance.setTextureUnitState(grown);
			units = grown;
		}
		TextureUnitState unit = units[slot];
		if (unit == null) {
			// A new unit is made readable and writable so its texture can be swapped later.
			unit = new TextureUnitState(texture, null, null);
			unit.setCapability(TextureUnitState.ALLOW_STATE_READ);
			unit.setCapability(TextureUnitState.ALLOW_STATE_WRITE);
			appearance.setTextureUnitState(slot, unit);
		} else {
			// An existing unit is reused and only its texture changes.
			unit.setTexture(texture);
		}
	}

	/** Puts the texture of {@code value} in unit {@code slot}: none while it is not loaded. */
	public void bindTexture(Appearance appearance, int slot, TextureValue value) {
		bindTexture(appearance, slot, value == null ? null : value.getValue());
	}

	/** Puts the texture {@code cache} holds in unit {@code slot}. */
	public void bindTexture(Appearance appearance, int slot, TextureCache cache) {
		bindTexture(appearance, slot, cache == null ? null : cache.getTexture());
	}

	private static ShaderAttributeSet newAttributeSet() {
		ShaderAttributeSet set = new ShaderAttributeSet();
		set.setCapability(ShaderAttributeSet.ALLOW_ATTRIBUTES_READ);
		set.setCapability(ShaderAttributeSet.ALLOW_ATTRIBUTES_WRITE);
		return set;
	}

	/** The types GLSL uniforms take: switches as 1/0, doubles as floats, integer points as Point2i. */
	private static Object toShaderValue(Object value) {
		// Only these types change; any other value passes as it is. Example: 2.5 as a double
		// becomes 2.5f, and true becomes 1.
		if (value instanceof Boolean b)
			return toUniform(b);
		if (value instanceof Double d)
			return Float.valueOf(d.floatValue());
		if (value instanceof IntPoint p)
			return new Point2i(p.x, p.y);
		return value;
	}

	private static GLSLShaderProgram loadProgram(String name) {
		String vertex = readSource(name + ".vert");
		String fragment = readSource(name + ".frag");
		// Both stages are needed; one file alone is not used.
		if (vertex == null || fragment == null)
			return null;
		GLSLShaderProgram program = new GLSLShaderProgram();
		program.setShaders(new Shader[] {
				new SourceCodeShader(Shader.SHADING_LANGUAGE_GLSL, Shader.SHADER_TYPE_VERTEX, vertex),
				new SourceCodeShader(Shader.SHADING_LANGUAGE_GLSL, Shader.SHADER_TYPE_FRAGMENT, fragment) });
		return program;
	}

	private static String readSource(String file) {
		// The path is absolute from the classpath root, and the stream is closed on every path
		// out; text is read as UTF-8.
		try (InputStream in = ShaderHelper.class.getResourceAsStream("/shaders/" + file)) {
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A read error counts as a missing file.
			return null;
		}
	}
}
