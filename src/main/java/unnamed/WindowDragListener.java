/*
 * Moves the splash frame while the mouse is dragged, so the window follows the cursor.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

class WindowDragListener implements MouseMotionListener {
    WindowDragListener(SplashFrame frame) {
        this.m_frame = frame;
    }

    final SplashFrame m_frame;

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        Point screenPos = e.getLocationOnScreen();
        // Cursor at screen (500, 300) with drag origin (20, 10) puts the frame at (480, 290).
        m_frame.setLocation(screenPos.x - SplashFrame.dragOrigin.x, screenPos.y - SplashFrame.dragOrigin.y);
    }
}
