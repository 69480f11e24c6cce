package unnamed;

import java.text.MessageFormat;
import java.util.Objects;

/** Small helpers of the colour-ramp and distance code: message formatting, tolerant comparison, emptiness, equality. */
public final class Util {

	private Util() {
	}

	/** The pattern ({0}, {1}, ... as in MessageFormat) filled with the arguments. */
	public static String format(String pattern, Object[] args) {
		// A null pattern gives null. A malformed pattern comes back unchanged instead of throwing.
		if (pattern == null) return null;
		try {
			return MessageFormat.format(pattern, args);
		} catch (IllegalArgumentException e) {
			return pattern;
		}
	}

	/** Whether the two values differ by at most the tolerance. */
	public static boolean approxEquals(double a, double b, double tolerance) {
		// Inclusive: a difference equal to the tolerance counts as equal. A NaN on either side
		// never does.
		return Math.abs(a - b) <= tolerance;
	}

	public static boolean isEmpty(float[] values) {
		return values == null || values.length == 0;
	}

	public static boolean equalsNullSafe(Object a, Object b) {
		return Objects.equals(a, b);
	}
}
