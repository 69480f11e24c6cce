package unnamed;

import java.util.HashMap;
import java.util.Map;

/** A request to change an item, for instance to move some of its vertices: named values, the pick event and its source. */
public class ChangeRequest {

	private final Object source;
	private final Candidate2 event;
	/**
	 * A put under an existing key replaces its value.
	 */
	private final Map<String, Object> values = new HashMap<>();

	public ChangeRequest(Object source, Candidate2 event) {
		this.source = source;
		this.event = event;
	}

	public Object getSource() {
		return source;
	}

	/** The pick event that asked for the change, or null. */
	public Candidate2 getEvent() {
		return event;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	/** The named value as an int, or the fallback when it is missing or not a number. */
	public int getInt(String key, int fallback) {
		Object value = values.get(key);
		// Numbers are truncated (2.7 gives 2); text such as "3" gives the fallback.
		return value instanceof Number ? ((Number) value).intValue() : fallback;
	}
}
