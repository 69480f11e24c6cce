/*
 * Creates duplicate-code checks that share this registry's name and its map from station group to
 * code to the serial that last used it.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class CheckRegistry {
	Map<String, Map<String, Integer>> codesByStation;
	String name;

	public CheckRegistry(String name) {
		this.name = name;
		this.codesByStation = new HashMap<>();
	}

	public Item createCheck(int ser, String stationGroup, String code1, String code2) {

		return new DuplicatedEquipmentCheck(this, ser, stationGroup, code1, code2);
	}
}
