package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Keeps the main window's contents laid out for its size, and tells the controller whether the window is maximised.
 */
class ComponentResizeListener extends ComponentAdapter {
    private final BaseWindow window;
    private final AppContext5 owner;

    ComponentResizeListener(BaseWindow window, AppContext5 owner) {
        this.window = window;
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Revalidates on every resize so that the layout follows the new size.
        window.revalidate();
        // Updates only when the controller's full-screen flag disagrees with the window's state;
        // maximised means both directions.
        if (owner != null && owner.isFullScreen() != ((window.getExtendedState() & BaseWindow.MAXIMIZED_BOTH) == BaseWindow.MAXIMIZED_BOTH)) {
            owner.update();
        }
    }
}
