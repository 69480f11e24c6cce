/*
 * While the mouse is over the primary toggle, its normal icon is replaced by its rollover icon.
 * When the mouse leaves, the disabled icon takes its place, so the earlier icon is overwritten
 * rather than restored.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RolloverIconListener extends MouseAdapter {
	final  ViewToolBar owner;
	
	RolloverIconListener(ViewToolBar owner) {
		this.owner = owner;
	}
	@Override
	public void mouseEntered(MouseEvent e) {
		owner.primaryToggle.setIcon(owner.primaryToggle.getRolloverIcon());
	}
	@Override
	public void mouseExited(MouseEvent e) {
		owner.primaryToggle.setIcon(owner.primaryToggle.getDisabledIcon());
	}
}
