/*
 * Logs the table's selected row and column at debug level when the mouse is pressed, using two
 * strings from the class's lookup table as labels. The static initializer fills that table before
 * any event arrives.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableCellLogListener extends MouseAdapter {
	final  FileListPanel owner;
	
	TableCellLogListener(FileListPanel owner) {
		this.owner = owner;
	}
	static {
		// decodes the length-prefixed, XOR-masked string table
		final String[] t = new String[2];
		int n = 0;
		String data = "";
		int length = data.length();
		// The first chunk's length is fixed here; each later length comes from the character just
		// after the previous chunk.
		int chunkLength = 6;
		int pos = -1;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 14; break;
					case 1: mask = 110; break;
					case 2: mask = 79; break;
					case 3: mask = 30; break;
					case 4: mask = 9; break;
					case 5: mask = 46; break;
					default: mask = 47; break;
				}
				// The mask is picked by character position modulo seven and combined with a fixed
				// constant before the XOR.
				chars[index] = (char) (chars[index] ^ (48 ^ mask));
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
	public void mousePressed(MouseEvent e) {
		// getSelectedRow and getSelectedColumn return -1 when nothing is selected, and that -1 is
		// logged as it stands.
		int row = owner.table.getSelectedRow();
		final String[] s = FileListPanel.getStrings();
		int i = owner.table.getSelectedColumn();
		// Button 1 has no break, so it falls through into the button 3 case and logs too, unless
		// FileListPanel.getStrings returns null. Button 3 always logs, and any other button, such
		// as the middle one, logs nothing.
		switch (e.getButton()) {
			case 1: {
				if (s == null) return;
			}
			case 3: {
				AppLog.volumetrics.debug(lookupKeys[0] + row + lookupKeys[1] + i);
			}
			default: break;
		}
	}
	private static final String[] lookupKeys;
}
