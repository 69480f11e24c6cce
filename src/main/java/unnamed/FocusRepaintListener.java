/*
 * Repaints the parent of a ModelDefaults view whenever the view gains focus; losing focus does
 * nothing.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class FocusRepaintListener implements FocusListener {

	final ModelDefaults os;

	FocusRepaintListener(ModelDefaults modelDefaults) {
		os = modelDefaults;
	}

	@Override
	public void focusGained(FocusEvent fe) {
		os.getParent().repaint();
	}

	@Override
	public void focusLost(FocusEvent fe) {
	}

}
