/*
 * A Box runs an extra layout pass when its SuggestionPanel's owner has relayoutPending set. It
 * clears the flag and brackets one layout between beginLayout and endLayout. It then adds the
 * owner's keywords again before the normal pass. Three entries of the string table are printed to
 * standard output around the work.
 */
package unnamed;

import javax.swing.Box;

class LayoutBox
extends Box {
	final SuggestionPanel owner;

	LayoutBox(SuggestionPanel sp, int orientation) {
		super(orientation);
		this.owner = sp;
	}

	@Override
	public void doLayout() {
		System.out.println(strings[2]);
		System.out.println(strings[0]);
		if (SuggestionPanel.getOwner(this.owner).relayoutPending) {
			// The flag is cleared before the bracketed pass, so a layout started during that work
			// takes the plain path instead of repeating it.
			SuggestionPanel.getOwner(this.owner).relayoutPending = false;
			SuggestionPanel.getOwner(this.owner).beginLayout();
			super.doLayout();
			SuggestionPanel.getOwner(this.owner).endLayout();
			this.owner.addKeywords(SuggestionPanel.getOwner(this.owner).keywords);
		}
		super.doLayout();
		// The flag is cleared again after the normal pass, so requests made while laying out are
		// dropped.
		SuggestionPanel.getOwner(this.owner).relayoutPending = false;
		System.out.println(strings[1]);
	}
	private static final String[] strings;
	// Decodes the string table: each chunk of the packed text is XOR-ed with a position-dependent key.
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// The first chunk is 12 characters long; each later chunk's length is the character that
		// follows the previous chunk.
		char chunkLength = '\f';
		int position = -1;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int n = 0;
			do {
				int key;
				switch (n % 7) {
					case 0: { 
						key = 23;
						break;
					}
					case 1: { 
						key = 38;
						break;
					}
					case 2: { 
						key = 70;
						break;
					}
					case 3: { 
						key = 52;
						break;
					}
					case 4: { 
						key = 87;
						break;
					}
					case 5: { 
						key = 53;
						break;
					}
					default: { 
						key = 57;
					}
				}
				chars[n] = (char)(chars[n] ^ (13 ^ key));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			// Stops once the position reaches the end of the packed text, so at most three entries
			// are filled.
			if ((position += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(position);
		}
		strings = decoded;
	}
}
