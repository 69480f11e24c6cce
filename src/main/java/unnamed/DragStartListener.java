package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Remembers where the mouse took hold of the undecorated splash window, so that {@link WindowDragListener}
 * can move the window with it; lets go when the button is released.
 */
class DragStartListener extends MouseAdapter {
    private final SplashFrame frame;

    DragStartListener(SplashFrame frame) {
        this.frame = frame;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // In the window's coordinates. The field is static, so all splash frames share one origin.
        SplashFrame.dragOrigin = e.getPoint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Cleared so drags after the release have no origin to move from.
        SplashFrame.dragOrigin = null;
        frame.toFront();
    }
}
