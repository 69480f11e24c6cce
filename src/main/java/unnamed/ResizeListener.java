package unnamed;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Lays a window or panel out again when the component it watches changes size.
 */
class ResizeListener extends ComponentAdapter {
    private final Component owner;

    ResizeListener(Component owner) {
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // revalidate lays the component out again; repaint draws it, because a new layout alone
        // may not redraw.
        owner.revalidate();
        owner.repaint();
    }
}
