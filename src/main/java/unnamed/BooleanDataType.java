/*
 * Describes a boolean property: getType reports BOOLEAN, while name() and toString() return the
 * two strings that the static block unpacks with unmask when the class loads.
 */
package unnamed;

class BooleanDataType implements PropertyKey {
	
	private static final String[] labels;

	static {
		labels = new String[2];
		unmask("", labels);
	}
	
	@Override
	public PropertyType getType() {
		return PropertyType.BOOLEAN;
	}
	
	@Override
	public String name() {
		return labels[1];
	}

	@Override
	public String toString() {
		return labels[0];
	}

	/**
	 * Splits the packed text into length-prefixed chunks and unmasks each chunk
	 * with the seed and a position-dependent key.
	 */
	private static void unmask(String packed, String[] out) {
		int[] mask = {99, 86, 19, 103, 112, 29, 79};
		int length = packed.length();
		if (length == 0) return;
		char chunkLength = '\u0014';
		int pos = -1;
		int next = 0;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (101 ^ mask[j % 7]));
				j++;
			} while (j < chars.length);
			out[next++] = new String(chars).intern();
			if ((pos += chunkLength) >= length) {
				return;
			}
			// After each chunk, pos points at that chunk's length char, and the next pos++ skips
			// it. So a first chunk of 3 chars puts the next length at index 3, and that chunk
			// starts at 4.
			chunkLength = packed.charAt(pos);
		}
	}
	
}
