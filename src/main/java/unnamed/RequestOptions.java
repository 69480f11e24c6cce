package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Options of a load request of a shared project, by name. */
public class RequestOptions {

	/**
	 * A LinkedHashMap keeps options in the order they were first set. Setting a name again
	 * replaces its value and keeps its place.
	 */
	private final Map<String, String> values = new LinkedHashMap<>();

	public RequestOptions set(String name, String value) {
		values.put(name, value);
		return this;
	}

	public String get(String name) { return values.get(name); }

	/**
	 * An option that is unset, or holds any text other than "true" in any case, counts as false.
	 */
	public boolean isSet(String name) { return Boolean.parseBoolean(values.get(name)); }
}
