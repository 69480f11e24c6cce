/*
 * Opens the menu at the mouse point, relative to the clicked component, when a press or release is
 * the platform's pop-up trigger.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/** Shows a pop-up menu where a component is right-clicked. */
class ComponentMouseListener extends MouseAdapter {
    private final JPopupMenu menu;

    ComponentMouseListener(JPopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        maybeShow(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        maybeShow(e);
    }

    /**
     * Press and release both call this because platforms differ on which of the two reports the
     * pop-up trigger.
     */
    private void maybeShow(MouseEvent e) {
        if (e.isPopupTrigger()) {
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
