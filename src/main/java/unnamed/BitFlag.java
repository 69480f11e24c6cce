package unnamed;

/**
 * Represents an enum that functions as a single-bit flag in a bitfield.
 * 
 * <p>This interface is intended to be implemented by enums where each constant represents 
 * a distinct bit position. The enum's ordinal determines which bit is represented, and
 * multiple flags can be combined into an integer bitfield using {@link #addFlag} or
 * {@link #combine}.</p>
 *
 * <h2>Usage Example</h2>
 * <pre>{@code
 * public enum Permissions implements BitFlag {
 *     READ,   // 1 << 0 = 0x01
 *     WRITE,  // 1 << 1 = 0x02
 *     EXECUTE // 1 << 2 = 0x04
 * }
 * 
 * // Combining flags:
 * int userAccess = Permissions.READ.addFlag(0) | Permissions.WRITE.getFlag();
 * 
 * // Checking a flag:
 * if (Permissions.READ.isSet(userAccess)) {
 *     System.out.println("User has read access.");
 * }
 * }</pre>
 * 
 * <p>This is useful for compact storage of multiple boolean options in an integer.</p>
 */
public interface BitFlag {

	/**
	 * Retrieves the ordinal position of this enum constant.
	 * 
	 * <p>This determines the bit position in the integer representation. For example, an enum with 
	 * constants mapped to ordinals {@code 0, 1, 2} will result in flags {@code 1, 2, 4} respectively.</p>
	 * 
	 * @return The ordinal position of the enum constant.
	 */
	public int ordinal();

	/**
	 * Converts this enum constant into an integer flag.
	 * 
	 * <p>The result is a bit mask with only one bit set according to the enum's ordinal.
	 * This allows the flag to be combined with other flags using bitwise OR.</p>
	 * 
	 * @return The integer flag corresponding to this enum constant.
	 */
	public default int getFlag() {
		return 1 << ordinal();
	}

	/**
	 * Combines this flag with multiple other flags into a single integer bitfield.
	 * 
	 * @param others Other flags to be combined.
	 * @return An integer representing the combined flags.
	 */
	default <T extends BitFlag> int combine(T... others) {
		return getFlag() | maskOf(others);
	}

	/**
	 * Checks if this flag is set in a given bitfield.
	 * 
	 * @param bits The integer bitfield to check.
	 * @return {@code true} if the flag is set, otherwise {@code false}.
	 */
	default boolean isSet(int bits) {
		return (bits & getFlag()) != 0;
	}

	/**
	 * Adds this flag to an existing bitfield.
	 * 
	 * @param bits The integer to modify.
	 * @return The modified integer with the flag set.
	 */
	default int addFlag(int bits) {
		return bits | getFlag();
	}

	/**
	 * Removes this flag from an existing bitfield.
	 * 
	 * @param bits The integer to modify.
	 * @return The modified integer with the flag cleared.
	 */
	default int removeFlag(int bits) {
		return bits & ~getFlag();
	}

	/**
	 * Checks whether this flag is set in any of the given bitfields.
	 * 
	 * @param flags The bitfields to check.
	 * @return {@code true} if this flag is set in any of them, otherwise {@code false}.
	 */
	default boolean anySet(int... flags) {
		for (int flag : flags) {
			if (isSet(flag)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates a bitfield mask from multiple enum constants.
	 * 
	 * @param flags The enum flags to be combined.
	 * @param <T> The enum type implementing {@link BitFlag}.
	 * @return An integer representing the combined bitmask.
	 */
	static <T extends BitFlag> int maskOf(T... flags) {
		int mask = 0;
		for (BitFlag flag : flags) {
			mask |= flag.getFlag();
		}
		return mask;
	}
}
