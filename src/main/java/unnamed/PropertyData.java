package unnamed;

import java.util.HashMap;

/**
 * Values by key, nested: the icon renderers read the table of a property from it, then the icon of
 * a property value from that table.
 */
public class PropertyData extends HashMap<Object, Object> {

	/**
	 * The map is serializable; keys and values may be any object, and nesting means a PropertyData
	 * stored as a value.
	 */
	private static final long serialVersionUID = 1L;
}
