/*
 * Represents one line-check result in the done-without-equipment category. The constructor stores
 * the name, the level and non-empty code, serial and model values. isExcluded keeps the item only
 * when code matches placeholderCode and neither serial nor model was given.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

public class DoneWithoutEquipmentCheck implements Item {
	private Category state;
	private int level;
	private int index;
	private String code;
	private String serial;
	private String model;
	private static final String placeholderCode;
	private String name;

	public Category getGroup() {
		return this.state;
	}

	public DoneWithoutEquipmentCheck(String name, int level, String code, String serial, String model) {
		this.state = Category.LINECHECK_STATE_DONE_WITHOUT_EQUIPMENT;
		this.index = -1;
		this.code = "";
		this.serial = "";
		this.model = "";
		this.name = name;
		this.level = level;
		// A null or empty argument keeps the empty default, so the comparisons in isExcluded
		// always get non-null strings.
		if (Strings.isNotEmpty(code)) {
			this.code = code;
		}
		if (Strings.isNotEmpty(serial)) {
			this.serial = serial;
		}
		if (Strings.isNotEmpty(model)) {
			this.model = model;
		}
	}

	public boolean isExcluded() {
		boolean isEmptyEqid = false;
		// This is the reverse of the two-equipment rule. Serial "S1" with an empty model makes
		// isEmptyEqid false, so the method returns true, while both empty returns false when code
		// is non-empty.
		if (this.code.equals(placeholderCode)) {
			isEmptyEqid = Strings.isEmpty(this.serial) && Strings.isEmpty(this.model);

		}
		if (!Strings.isEmpty(this.code) && isEmptyEqid) {
			return false;
		} else {
			return true;
		}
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

	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// Each char is XORed with a position-based mask that repeats every seven chars, and an
		// empty source skips the loop.
		if (chars.length > 0) do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 82;
					break;
				case 1:
					mask = 41;
					break;
				case 2:
					mask = 16;
					break;
				case 3:
					mask = 77;
					break;
				case 4:
					mask = 57;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 6;
					break;
			}
			chars[index] = (char) (chars[index] ^ (106 ^ mask));
			index++;
		} while (index < chars.length);
		placeholderCode = new String(chars).intern();
	}
}
