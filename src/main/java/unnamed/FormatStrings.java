package unnamed;

/**
 * Message formats (java.text.MessageFormat patterns) looked up by key in the user's language; a key without a
 * translation is its own pattern.
 */
public final class FormatStrings {
	private FormatStrings() {
	}

	public static String get(String key) {
		// A null key gives an empty pattern instead of a lookup.
		return key == null ? "" : BundledMessage.lookupOrDefault(key);
	}
}
