package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/** Keeps the hovered row of an {@link ObjectTable} ({@code hoverIndex}) up to date. */
class HoverHandler extends MouseMotionAdapter {
    private final ObjectTable owner;

    HoverHandler(ObjectTable owner) {
        this.owner = owner;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        int row = owner.rowAtPoint(e.getPoint());
        // getAndSet stores the new row and returns the old one, so the table repaints only when
        // the hovered row changes.
        if (owner.hoverIndex.getAndSet(row) != row) {
            owner.repaint();
        }
    }
}
