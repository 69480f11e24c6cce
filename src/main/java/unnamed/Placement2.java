package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** The values of one point record of a scan, by field name, as {@link Matrix2#forEachEntry} hands them on. */
public class Placement2 {

	/**
	 * Keeps fields in the order they were first set. Setting a name again replaces its value but
	 * keeps its place.
	 */
	private final Map<String, Number> properties = new LinkedHashMap<>();

	public void setProperty(String name, Number value) {
		properties.put(name, value);
	}
}
