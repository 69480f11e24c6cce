/*
 * Does the same for the selected state. While the toggle is hovered, its selected icon becomes the
 * rollover-selected icon, and on exit it becomes the disabled-selected icon, overwriting whatever
 * was set before.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RolloverSelectedIconListener extends MouseAdapter {
	final  ViewToolBar owner;
	
	RolloverSelectedIconListener(ViewToolBar owner) {
		this.owner = owner;
	}
	@Override
	public void mouseEntered(MouseEvent e) {
		owner.primaryToggle.setSelectedIcon(owner.primaryToggle.getRolloverSelectedIcon());
	}
	@Override
	public void mouseExited(MouseEvent e) {
		owner.primaryToggle.setSelectedIcon(owner.primaryToggle.getDisabledSelectedIcon());
	}
}
