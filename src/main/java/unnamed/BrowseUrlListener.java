/*
 * On a mouse click, builds a URL from two entries of the class's lookup table and opens it in the
 * desktop's default browser. One entry is passed through BundledMessage's lookup with a default.
 * The static initializer fills the table once, before any click can arrive.
 */
package unnamed;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

class BrowseUrlListener extends MouseAdapter {
	private static final String[] lookupKeys;
	
	static {
		// decodes the length-prefixed, XOR-masked string table
		final String[] t = new String[2];
		int n = 0;
		String data = "";
		int length = data.length();
		// The first chunk's length is fixed here; each later chunk's length is read from the
		// character that follows the previous chunk.
		int chunkLength = 49;
		int pos = -1;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 57; break;
					case 1: mask = 67; break;
					case 2: mask = 19; break;
					case 3: mask = 52; break;
					case 4: mask = 31; break;
					case 5: mask = 109; break;
					default: mask = 48; break;
				}
				// Each character is XORed with a constant combined with a mask chosen by its
				// position modulo seven, so the mask pattern repeats every seven characters.
				chars[index] = (char) (chars[index] ^ (69 ^ mask));
				index++;
			} while (index < chars.length);
			t[n++] = new String(chars).intern();
			if ((pos += chunkLength) < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			break;
		}
		
		lookupKeys = t;
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		try {
			String str = (UrlBuilder.build(lookupKeys[1], 
				BundledMessage.lookupOrDefault(lookupKeys[0]), null));
			Desktop.getDesktop().browse(new URI(str));
		} catch (IOException | URISyntaxException e1) {
			AppLog.volumetrics.error(AppLog.stackTraceOf(e1));
		}
	}
}
