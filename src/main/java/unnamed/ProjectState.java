/*
 * Extends the settings base with a property bag that is created on the first setProperty call,
 * plus an elapsed-time counter and optional file metadata.
 */
package unnamed;

import annotations.Nullable;

public abstract class ProjectState extends SettingsBase {

	@Nullable protected PropertyBag props;

	@Nullable
	public PropertyBag getProps() {
		return props;
	}

	protected long elapsed = 0;
	@Nullable protected FileFormat meta;

	public long getElapsed() {
		return elapsed;
	}

	@Nullable
	public FileFormat getMeta() {
		return meta;
	}

	public void setProperty(String key, Object value, boolean ignore) {
		// Creating the bag lazily means getProps returns null until some property has been set.
		if (props == null)
			props = new PropertyBag();
		props.put(key, value);
	}

	private static String[] table = null;

	public static void setTable(String[] array) {
		table = array;
	}

	public static String[] getTable() {
		return table;
	}

	static {
		if (getTable() != null) {
			setTable(new String[3]);
		}
	}
}
