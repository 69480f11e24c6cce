/*
 * A mouse press calls the owner's flush only when its pending field is set; a press with pending
 * null is ignored.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PressResetListener extends MouseAdapter {
	
	PressResetListener(ActionTarget owner) {
		this.owner = owner;
	}
	final  ActionTarget owner;
	
	@Override
	public void mousePressed(MouseEvent e) {
		if (owner.pending == null) {
			return;
		}
		owner.flush();
	}
}
