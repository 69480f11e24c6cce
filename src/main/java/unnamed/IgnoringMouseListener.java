/*
 * Listener for a RouteViewer whose press handler reads the event position and button and then
 * returns. No handler here changes state or touches the viewer.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import geometry.Point22;

class IgnoringMouseListener implements MouseListener {
    final RouteViewer viewer;

    IgnoringMouseListener(RouteViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {

        int eventX = e.getX();
        int eventY = e.getY();
        Point22 point = new Point22(eventX, eventY);

        String[] array = RouteViewer.getPendingStrings();
        int count = 0;
        count++;

        int b = e.getButton();
        // The switch has only a default branch, so every button, left and right included, leaves
        // the method here.
        switch (b) {
            default:
                return;
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }
}
