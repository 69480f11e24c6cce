package unnamed;

import org.jogamp.java3d.ShaderAppearance;

/** One named shader parameter of an appearance; setting its value hands it to the appearance's shader. */
public class Uniform {

	private final ShaderHelper helper;
	private final ShaderAppearance appearance;
	private final String name;
	private final Class<?> type;
	private Object value;

	Uniform(ShaderHelper helper, ShaderAppearance appearance, String name, Class<?> type) {
		this.helper = helper;
		this.appearance = appearance;
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Class<?> getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
		// Every call reaches the shader, even one with an unchanged value; update skips those.
		helper.setUniform(appearance, name, value);
	}

	/** Sets the value when one is given and it differs from the current one. */
	public void update(Object value) {
		// A null value is never sent through update; the comparison uses the new value's equals.
		if (value != null && !value.equals(this.value))
			setValue(value);
	}
}
