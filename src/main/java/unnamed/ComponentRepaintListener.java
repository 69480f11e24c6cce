/*
 * Keeps a ModelDefaults view's size and painting in step with its component events: show and
 * resize recompute the preferred size before repainting, a move only repaints, and hiding does
 * nothing.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class ComponentRepaintListener implements ComponentListener {

	final ModelDefaults os;

	ComponentRepaintListener(ModelDefaults modelDefaults) {
		os = modelDefaults;
	}

	@Override
	public void componentShown(ComponentEvent ce) {
		os.updatePreferredSize();
		os.repaint();
	}

	@Override
	public void componentResized(ComponentEvent ce) {
		os.updatePreferredSize();
		os.repaint();
		// A resize also repaints the parent, so getParent must return a non-null container by this
		// time.
		os.getParent().repaint();
	}

	@Override
	public void componentMoved(ComponentEvent ce) {
		os.repaint();
	}

	@Override
	public void componentHidden(ComponentEvent ce) {
	}

}
