/*
 * Holds one static boolean that every getter here returns and every setter overwrites, so the many
 * names carry no separate meanings: isClear, isReset and isLocked report the same value as
 * isEnabled. The class keeps no instance state and is used only through its static members. Every
 * writer stores its argument into the same field, so the last call from anywhere wins, whatever
 * name it used.
 */
package unnamed;

/**
 * The program's shared run-state switch. It is off from the start; every reader below answers it and every writer
 * below sets it, so a caller that flips it (set(!isSet())) flips it for all of them.
 */
public class Flags4 {

	/**
	 * Volatile makes each read see the latest write from any thread, but a read followed by a
	 * write, as in set(!isSet()), is not atomic: two threads flipping at once can leave it
	 * unflipped.
	 */
	private static volatile boolean state;

	public static boolean isEnabled() {
		return state;
	}

	public static boolean isActive() {
		return state;
	}

	public static boolean isToggled() {
		return state;
	}

	public static boolean isSet() {
		return state;
	}

	public static boolean isReady() {
		return state;
	}

	public static boolean getState() {
		return state;
	}

	public static boolean getFlag() {
		return state;
	}

	public static boolean isInitialized() {
		return state;
	}

	public static boolean isFlagSet() {
		return state;
	}

	public static boolean isFlag() {
		return state;
	}

	public static boolean isDebug() {
		return state;
	}

	public static boolean isTracing() {
		return state;
	}

	public static boolean isTestingMode() {
		return state;
	}

	public static boolean isReset() {
		return state;
	}

	public static boolean isLocked() {
		return state;
	}

	public static boolean isFull() {
		return state;
	}

	public static boolean isDebugOn() {
		return state;
	}

	public static boolean verify() {
		return state;
	}

	public static boolean shouldRetry() {
		return state;
	}

	public static boolean shouldReset() {
		return state;
	}

	public static boolean nextFlag() {
		return state;
	}

	public static boolean isTracking() {
		return state;
	}

	public static boolean isTraceEnabled() {
		return state;
	}

	public static boolean isSyncing() {
		return state;
	}

	public static boolean isSaveEnabled() {
		return state;
	}

	public static boolean isQuietMode() {
		return state;
	}

	public static boolean isNative() {
		return state;
	}

	public static boolean isExtraEnabled() {
		return state;
	}

	public static boolean isDebugMode() {
		return state;
	}

	/**
	 * Returns the switch itself, not its opposite as the isClear of Flags3 does.
	 */
	public static boolean isClear() {
		return state;
	}

	public static boolean isCached() {
		return state;
	}

	public static boolean isAsync() {
		return state;
	}

	public static boolean getAltFlag() {
		return state;
	}

	public static boolean checkFlag() {
		return state;
	}

	public static boolean cI() {
		return state;
	}

	/**
	 * Each writer below assigns unconditionally and returns nothing, so a caller that must restore
	 * the old value reads it first.
	 */
	public static void setEnabled(boolean value) {
		state = value;
	}

	public static void setFlag(boolean value) {
		state = value;
	}

	public static void set(boolean value) {
		state = value;
	}

	public static void setState(boolean value) {
		state = value;
	}

	public static void setActive(boolean value) {
		state = value;
	}

	public static void setToggled(boolean value) {
		state = value;
	}

	public static void setLocked(boolean value) {
		state = value;
	}

	/**
	 * Stores its argument like the other writers: it neither checks the value nor throws, so
	 * require(false) turns the switch off.
	 */
	public static void require(boolean value) {
		state = value;
	}

	public static void setTracing(boolean value) {
		state = value;
	}

	public static void setToggle(boolean value) {
		state = value;
	}

	public static void setSyncing(boolean value) {
		state = value;
	}

	public static void setReady(boolean value) {
		state = value;
	}

	public static void setNative(boolean value) {
		state = value;
	}

	public static void setDirty(boolean value) {
		state = value;
	}

	public static void setDebugOn(boolean value) {
		state = value;
	}

	public static void setDebug(boolean value) {
		state = value;
	}
}
