package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** The named values of an item's card, read by the item's menu provider. */
public class Card {

	/**
	 * LinkedHashMap keeps names in the order first set; setting a name again replaces its value in
	 * place.
	 */
	private final Map<String, Object> values = new LinkedHashMap<>();

	public void setValue(String name, Object value) { values.put(name, value); }

	public Object getValue(String name) { return values.get(name); }

	/** @return the value as text, "" when it is missing */
	public String getText(String name) {
		Object v = values.get(name);
		return v == null ? "" : v.toString();
	}
}
