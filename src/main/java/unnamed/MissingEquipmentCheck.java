/*
 * Represents a missing-equipment line check, placed in the same missing category as MissingCheck.
 * It stores a name, a level and an optional code, and it is excluded when the code contains
 * non-whitespace text.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

public class MissingEquipmentCheck implements Item {
	private Category state;

	private int index;
	private String code;
	private int level;
	private String name;

	public MissingEquipmentCheck(String name, int level, String code) {
		this.state = Category.LINECHECK_STATE_MISSING;
		this.index = -1;
		this.code = "";
		this.name = name;
		this.level = level;
		// A null or empty code leaves code empty, and a whitespace-only code is stored unchanged.
		if (Strings.isNotEmpty(code)) {
			this.code = code;
		}
	}

	@Override
	public Category getGroup() {
		return this.state;
	}

	@Override
	public boolean isExcluded() {
		// Only a code with visible characters excludes the item. An empty code or "  " returns
		// false.
		return Strings.isNotBlank(this.code);
	}

	@Override
	public Map<String, EventListener> getProperties() {
		return new HashMap<>();
	}

	@Override
	public int getIndex() {
		return this.level;
	}

	@Override
	public String getGroupKey() {
		return this.name;
	}
}
