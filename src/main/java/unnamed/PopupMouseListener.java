package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/** Shows a pop-up menu where the user asks for the context menu (right click, or the platform's pop-up gesture). */
public class PopupMouseListener extends MouseAdapter {
	private final JPopupMenu menu;

	public PopupMouseListener(JPopupMenu menu) {
		this.menu = menu;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Checked on both press and release because the platform's pop-up trigger comes with one
		// or the other.
		showIfPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		showIfPopup(e);
	}

	private void showIfPopup(MouseEvent e) {
		// JPopupMenu.show needs the invoker on screen, since it asks for its screen location.
		if (e.isPopupTrigger() && e.getComponent().isShowing()) {
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}
}
