/*
 * A coordinate-check result in the LINECHECK_COORDINATES category that fails when a coordinate
 * component holds Integer.MIN_VALUE. The group key and index are passed through unchanged from the
 * constructor.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.jogamp.vecmath.Tuple2i;

public class LineCheckResult implements Item {
	private String name;
	private int position;
	private Tuple2i[] coordinates = new Tuple2i[4];
	private Category type = Category.LINECHECK_COORDINATES;
	/**
	 * The flattened slot of the first bad component, or -1 until isExcluded finds one.
	 */
	private int errorIndex = -1;

	public LineCheckResult(String name, int index, Tuple2i[] coordinates) {
		this.position = index;
		this.coordinates = coordinates;
		this.name = name;
	}

	@Override
	public Category getGroup() {
		return type;
	}

	/**
	 * Scans the tuples in order and stops at the first one with a MIN_VALUE component. It records
	 * that slot as 2i for x and 2i+1 for y, and if both are MIN_VALUE, y wins. For example, a
	 * MIN_VALUE y in tuple 1 gives 3.
	 */
	@Override
	public boolean isExcluded() {
		for (int i = 0; i < coordinates.length; i++) {
			if (coordinates[i].x == Integer.MIN_VALUE) {
				errorIndex = i*2;
			}
			if (coordinates[i].y == Integer.MIN_VALUE) {
				errorIndex = i * 2 + 1;
			}
			if (errorIndex != -1) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Map<String, EventListener> getProperties() {
		return new HashMap<String, EventListener>();
	}

	@Override
	public int getIndex() {
		return position;
	}

	@Override
	public String getGroupKey() {
		return name;
	}
}
