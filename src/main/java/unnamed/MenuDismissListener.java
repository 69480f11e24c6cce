/*
 * A mouse press closes any open menu by clearing the shared menu selection path, then resets the
 * view of the owner's current session.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.MenuSelectionManager;

class MenuDismissListener extends MouseAdapter {
	final  AppContext5 owner;
	
	MenuDismissListener(AppContext5 owner) {
		this.owner = owner;
	}
	@Override
	public void mousePressed(MouseEvent e) {
		MenuSelectionManager.defaultManager().clearSelectedPath();
		owner.getSession().resetView();
	}
}
