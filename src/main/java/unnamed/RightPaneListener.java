package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** Makes the model browser's detail pane follow the selection while it has the focus. */
class RightPaneListener extends FocusAdapter {

	final SceneView pane;

	RightPaneListener(SceneView pane) {
		this.pane = pane;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// The pane follows the selection only while it has focus; losing focus stops that.
		pane.setActive(true);
	}

	@Override
	public void focusLost(FocusEvent e) {
		pane.setActive(false);
	}
}
