package unnamed;

import java.util.Arrays;

import javax.swing.RowFilter;

/**
 * Shared run-time switches of the table, layout and colour helpers: a table of flags that is present (and all zero)
 * from the start, one on/off state (off at start), and the row filter a filtered table falls back to.
 */
public final class Flags {

	/**
	 * Eight entries, all zero at start. snapshot and clear lock on this array; getTable hands out
	 * the array itself, so writes through it change the shared table.
	 */
	private static final int[] table = new int[8];
	/**
	 * One switch behind isEnabled, isActive, isDebugEnabled and isFrozen. Setting it through
	 * setEnabled or setActive changes what all four report.
	 */
	private static volatile boolean state;

	/** The filter that lets every row through. */
	private static final RowFilter<Object, Object> ACCEPT_ALL = new RowFilter<Object, Object>() {
		@Override
		public boolean include(Entry<? extends Object, ? extends Object> entry) {
			return true;
		}
	};

	private Flags() {
	}

	/** A copy of the flags table. */
	public static int[] snapshot() {
		synchronized (table) {
			return table.clone();
		}
	}

	/** The flags table itself. */
	public static int[] getTable() {
		return table;
	}

	/** Sets every flag of the table back to zero. */
	public static void clear() {
		synchronized (table) {
			Arrays.fill(table, 0);
		}
	}

	/** Whether the flags table is there (it always is). */
	public static boolean enabled() {
		// getTable never returns null, so this is always true and disabled is always false.
		return getTable() != null;
	}

	public static boolean disabled() {
		return !enabled();
	}

	/** The row filter used when none is given: it accepts every row. */
	public static RowFilter<Object, Object> getDefaultFilter() {
		return ACCEPT_ALL;
	}

	public static boolean isEnabled() {
		return state;
	}

	public static void setEnabled(boolean on) {
		state = on;
	}

	public static boolean isActive() {
		return state;
	}

	public static void setActive(boolean on) {
		state = on;
	}

	public static boolean isDebugEnabled() {
		return state;
	}

	public static boolean isFrozen() {
		return state;
	}

	/** Fails when the condition does not hold. */
	public static void assertTrue(boolean condition) {
		if (!condition) throw new IllegalStateException("Flags: condition does not hold");
	}
}
