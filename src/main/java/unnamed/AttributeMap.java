package unnamed;

import java.util.HashMap;

/** Named values of a chart or a menu action (ints read with a default). */
public class AttributeMap extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	/** @return the value as an int, or the default when it is missing or not a number */
	public int getInt(String name, int defaultValue) {
		Object value = get(name);
		if (value instanceof Number n)
			return n.intValue();
		if (value != null) {
			try {
				return Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}
}
