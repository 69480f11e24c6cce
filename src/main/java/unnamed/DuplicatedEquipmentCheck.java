/*
 * Flags an equipment code that is reused within one station group. The constructor records each
 * non-empty code in the owner's shared map and keeps the serial that the map held before. Checks
 * register in the order they are built, so the first user of a code is excluded and later users
 * are reported.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

class DuplicatedEquipmentCheck implements Item {
	private Category state;

	private int level;

	private int index;
	Integer duplicate;
	final CheckRegistry owner;

	public DuplicatedEquipmentCheck(CheckRegistry owner, int ser, String stationGroup, String code1, String code2) {
		int[] outerArr = Category.probe();
		{
			this.owner = owner;
			state = Category.EQUIPMENTCHECK_DUPLICATED;
			index = -1;
			duplicate = null;
			this.level = ser;
			// Serials 5 and then 7 both put code X under station A, so the second put returns 5
			// and isExcluded gives false. duplicate holds only the last put's result.
			Map<String, Integer> stationMap =
					owner.codesByStation.computeIfAbsent(stationGroup, (k) -> new HashMap<>());
			if (Strings.isNotEmpty(code1)) {
				duplicate = stationMap.put(code1, ser);
				if (outerArr == null) {
					return;
				}
			}
			if (Strings.isNotEmpty(code2)) {
				duplicate = stationMap.put(code2, ser);
			}
		}
	}

	@Override
	public Category getGroup() {
		return state;
	}

	@Override
	public boolean isExcluded() {
		if (duplicate == null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Map<String, EventListener> getProperties() {
		return new HashMap<String, EventListener>();
	}

	@Override
	public String getGroupKey() {
		return owner.name;
	}

	@Override
	public int getIndex() {
		return level;
	}
}
