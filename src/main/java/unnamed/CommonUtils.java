package unnamed;

import java.util.Collection;

/** Small checks of the point records: empty filter lists, and the data bits a point carries. */
public final class CommonUtils {

	private CommonUtils() {
	}

	/** Whether the list is null or has no element. */
	public static boolean isEmpty(Collection<?> values) {
		return values == null || values.isEmpty();
	}

	/** Whether bit idx (0..63) is set in the data word of a point (its sources or flags, one bit each). */
	public static boolean matches(long idx, long data) {
		// Bits outside 0..63 answer false; without the check Java would take the shift count mod
		// 64, so 64 would test bit 0.
		return idx >= 0 && idx < Long.SIZE && (data >>> idx & 1L) != 0;
	}
}
