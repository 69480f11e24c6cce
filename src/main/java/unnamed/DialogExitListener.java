/*
 * When the mouse leaves the owning dialog, hides and disposes it, logging one of two lookup-table
 * strings on the way. The dialog stays open only when the owner's lock is held and
 * ColorPickerPanel supplies no config strings. The static initializer fills the table that both
 * log calls read.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogExitListener extends MouseAdapter {
	final  DialogWindow owner;
	
	DialogExitListener(DialogWindow owner) {
		this.owner = owner;
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		final String[] s = ColorPickerPanel.getConfigStrings();
		// A held lock keeps the dialog open only when getConfigStrings returns null; with a
		// non-null array the code falls through and closes the dialog anyway.
		if (DialogWindow.isLocked(owner.lock)) {
			AppLog.volumetrics.debug(lookupKeys[0]);
			if (s == null) return;
		}
		AppLog.volumetrics.debug(lookupKeys[1]);
		owner.setVisible(false);
		owner.dispose();
	}
	private static final String[] lookupKeys;
	
	static {
		// decodes the length-prefixed, XOR-masked string table
		final String[] t = new String[2];
		int n = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 24;
		int pos = -1;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 5; break;
					case 1: mask = 99; break;
					case 2: mask = 76; break;
					case 3: mask = 75; break;
					case 4: mask = 43; break;
					case 5: mask = 126; break;
					default: mask = 73; break;
				}
				chars[index] = (char) (chars[index] ^ (115 ^ mask));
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
}
