/*
 * Represents a line-check result in the station-name category. It stores a name, a level and an
 * optional code, returns the name as the group key and the level as the index, and is excluded
 * when the code has visible text.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

public class StationNameCheck implements Item {
	private Category state;
	private int index;
	private String code;
	private String name;
	private int level;

	public Category getGroup() {
		return this.state;
	}

	public StationNameCheck(String name, int level, String code) {
		this.state = Category.LINECHECK_STATION_NAME;
		this.index = -1;
		this.code = "";
		this.name = name;
		this.level = level;
		// A null or empty code keeps the empty default, and whitespace-only text is stored as is.
		if (Strings.isNotEmpty(code)) {
			this.code = code;
		}
	}

	public boolean isExcluded() {
		// A code of "  " is not blank-free, so it returns false and the item is kept.
		return Strings.isNotBlank(this.code);
	}

	public Map<String, EventListener> getProperties() {
		return new HashMap<>();
	}

	public int getIndex() {
		return this.level;
	}

	public String getGroupKey() {
		return this.name;
	}
}
