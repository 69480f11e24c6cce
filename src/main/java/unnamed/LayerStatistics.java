package unnamed;

import java.util.HashMap;
import java.util.Map;

import geom.IntPoint;

/**
 * Point counts of layers by class: for each layer and class id an (x, y) pair, x the points inside
 * the examined region and y all sampled points of that class.
 */
public class LayerStatistics {
	private final Map<SettingsBase, Map<Integer, IntPoint>> counts = new HashMap<>();

	public Map<SettingsBase, Map<Integer, IntPoint>> getCounts() {
		return counts;
	}

	/** Counts one sampled point of a class in a layer; inside says it fell in the region. */
	public void count(SettingsBase layer, int classId, boolean inside) {
		// The maps are made at the first count, so a layer and class appear only once one of their
		// points is counted; three points, one inside, give (1, 3).
		IntPoint c = counts.computeIfAbsent(layer, k -> new HashMap<>()).computeIfAbsent(classId, k -> new IntPoint());
		if (inside)
			c.x++;
		c.y++;
	}
}
