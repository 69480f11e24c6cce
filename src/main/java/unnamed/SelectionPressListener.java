/*
 * A mouse press hides the owner's popup when one is active; with no active popup the press is
 * ignored.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SelectionPressListener extends MouseAdapter {
	final  BlinkingMenuButton owner;
	
	SelectionPressListener(BlinkingMenuButton owner) {
		this.owner = owner;
	}
	@Override
	public void mousePressed(MouseEvent e) {
		if (owner.activePopup == null) {
			return;
		}
		owner.hidePopup();
	}
}
