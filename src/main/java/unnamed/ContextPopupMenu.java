/*
 * Popup menu bound to a BlinkingMenuButton. Any exception thrown while showing or hiding is
 * logged, not rethrown. On hiding, the button's menu reference is cleared if it still points to
 * this menu.
 */
package unnamed;

import javax.swing.JPopupMenu;

class ContextPopupMenu extends JPopupMenu {
	final BlinkingMenuButton owner;
	/**
	 *
	 * @param owner the button that owns this menu
	 */
	ContextPopupMenu(BlinkingMenuButton owner) {
		this.owner = owner;
	}
	@Override
	public void setVisible(boolean b) {
		try {
			super.setVisible(b);
		} catch (Exception e) {
			Log.logger.error(errorMessage);
			Log.logger.error(Log.format(e));
		}
		
		// The identity check means an older menu that closes cannot clear a newer menu already
		// stored on the owner.
		if (!b && owner.menu == this) {
			owner.menu = null;
		}
	}
	
	private static final String errorMessage;

	// Decodes the packed message text.
	static {
		char[] chars = "".toCharArray();
		int n = 0;
		if (chars.length > 0) do {
			int mask;
			switch (n % 7) {
				case 0:
					mask = 48;
					break;
				case 1:
					mask = 33;
					break;
				case 2:
					mask = 89;
					break;
				case 3:
					mask = 108;
					break;
				case 4:
					mask = 112;
					break;
				case 5:
					mask = 68;
					break;
				default:
					mask = 67;
					break;
			}
			chars[n] = (char) (chars[n] ^ (110 ^ mask));
			n++;
		} while (n < chars.length);
		errorMessage = new String(chars).intern();
	}
}
