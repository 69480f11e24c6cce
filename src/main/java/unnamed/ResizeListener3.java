/*
 * Component listener that asks its owning panel to refresh its layout when the component is shown
 * or resized, and ignores moves and hides.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class ResizeListener3 implements ComponentListener {
    final InfoPanel owner;

    ResizeListener3(InfoPanel owner) {
        this.owner = owner;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        owner.refreshLayout();
    }

    @Override
    public void componentResized(ComponentEvent e) {
        owner.refreshLayout();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        // No-op.
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        // No-op.
    }
}
