/*
 * Represents one line-check result in the delete-with-equipment category, built from a name, a
 * level and optional code, serial and model strings. The constructor turns missing strings into
 * empty ones, and isExcluded uses those fields to decide whether the item is left out. The name is
 * returned as the group key and the level as the index.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

public class DeleteWithEquipmentCheck implements Item {
	private Category state;
	private int index;
	private String code;
	private String serial;
	private String model;
	private static final String placeholderCode;
	private String name;
	private int level;

	public DeleteWithEquipmentCheck(String name, int level, String code, String serial, String model) {
		int[] probeResult = Category.probe();
		this.state = Category.LINECHECK_STATE_DELETE_WITH_EQUIPMENT;
		this.index = -1;
		this.code = "";
		this.serial = "";
		this.model = "";
		this.name = name;
		this.level = level;
		// A null or empty argument leaves the field at its empty default, so code, serial and
		// model are never null when isExcluded runs.
		if (Strings.isNotEmpty(code)) {
			this.code = code;
		}
		if (Strings.isNotEmpty(serial)) {
			this.serial = serial;
		}
		if (Strings.isNotEmpty(model)) {
			this.model = model;
		}
		if (Flags4.isEnabled()) {
			Category.probe(new int[2]);
		}
	}

	@Override
	public Category getGroup() {
		return this.state;
	}

	@Override
	public boolean isExcluded() {
		// Returns false only when code matches placeholderCode, is non-empty, and serial or model
		// is set. For example, serial "S1" with an empty model gives false, and both empty gives
		// true.
		boolean isEmptyEqid = false;
		if (this.code.equals(placeholderCode)) {
			isEmptyEqid = Strings.isNotEmpty(this.serial) || Strings.isNotEmpty(this.model);
		}
		if (!Strings.isEmpty(this.code) && isEmptyEqid) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public Map<String, EventListener> getProperties() {
		return new HashMap<>();
	}

	@Override
	public String getGroupKey() {
		return this.name;
	}

	@Override
	public int getIndex() {
		return this.level;
	}

	static {
		// Each char is XORed with a mask picked by its position modulo seven. The guard skips the
		// loop entirely when the source has no chars.
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0) do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 34;
					break;
				case 1:
					mask = 21;
					break;
				case 2:
					mask = 118;
					break;
				case 3:
					mask = 74;
					break;
				case 4:
					mask = 94;
					break;
				case 5:
					mask = 102;
					break;
				default:
					mask = 80;
					break;
			}
			chars[index] = (char) (chars[index] ^ (86 ^ mask));
			index++;
		} while (index < chars.length);
		placeholderCode = new String(chars).intern();
	}
}
