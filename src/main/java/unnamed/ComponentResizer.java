package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.SwingUtilities;

/**
 * Keeps the window of a file chooser at least as large as the chooser wants, so that a chooser with a long file
 * list or a large look-and-feel is never cut.
 */
class ComponentResizer extends ComponentAdapter {
    private final Component component;

    ComponentResizer(Component component) {
        this.component = component;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        fit();
    }

    @Override
    public void componentResized(ComponentEvent e) {
        fit();
    }

    private void fit() {
        Window window = SwingUtilities.getWindowAncestor(component);
        // Not in a window yet, so there is nothing to size.
        if (window == null) {
            return;
        }
        Dimension wanted = component.getMinimumSize();
        Dimension size = component.getSize();
        // Packs only when the chooser is too small in either direction, so a window the user
        // enlarged is left alone.
        if (size.width < wanted.width || size.height < wanted.height) {
            window.pack();
        }
    }
}
