/*
 * Represents one line-check result in the done-with-two-equipment category. The constructor stores
 * the name, the level and non-empty code, serial and model values. isExcluded then keeps the item
 * only when code matches placeholderCode and both serial and model are present.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

public class DoneWithTwoEquipmentCheck implements Item {
	private Category state;
	private int index;
	private String code;
	private String serial;
	private String model;
	private static final String placeholderCode;
	private String name;
	private int level;

	public Category getGroup() {
		return this.state;
	}

	public DoneWithTwoEquipmentCheck(String name, int level, String code, String serial, String model) {
		this.state = Category.LINECHECK_STATE_DONE_WITH_TWO_EQUIPMENT;
		this.index = -1;
		this.code = "";
		this.serial = "";
		this.model = "";
		this.name = name;
		this.level = level;
		// A null or empty argument keeps the empty default, so the equals call and the emptiness
		// tests in isExcluded never see null.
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
		if (this.code.equals(placeholderCode)) {
			// Both values must be set here. Serial "S1" with an empty model leaves isEmptyEqid
			// false, so the method returns true and the item is excluded.
			isEmptyEqid = Strings.isNotEmpty(this.serial) && Strings.isNotEmpty(this.model);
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
		// Each char is XORed with a mask chosen by its position modulo seven, and the loop does
		// not run when the source is empty.
		if (chars.length > 0) do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 76;
					break;
				case 1:
					mask = 20;
					break;
				case 2:
					mask = 108;
					break;
				case 3:
					mask = 2;
					break;
				case 4:
					mask = 78;
					break;
				case 5:
					mask = 69;
					break;
				default:
					mask = 6;
					break;
			}
			chars[index] = (char) (chars[index] ^ (39 ^ mask));
			index++;
		} while (index < chars.length);
		placeholderCode = new String(chars).intern();
	}
}
