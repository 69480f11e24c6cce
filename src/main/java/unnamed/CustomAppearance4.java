package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Named display values attached to a graph cell (transparency, distance from the camera, ...). */
public class CustomAppearance4 {
	private final Map<String, Object> values = new HashMap<>();

	public Object getValue(String name) {
		return values.get(name);
	}

	/**
	 * Tells an absent name from one set to null, which getValue alone cannot.
	 */
	public boolean hasValue(String name) {
		return values.containsKey(name);
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
	}
}
