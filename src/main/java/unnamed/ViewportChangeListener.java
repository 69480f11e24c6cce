/*
 * Copies the scroll pane's visible rectangle into the view's clip field on each viewport change,
 * and skips this while no scroll pane is set.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ViewportChangeListener implements ChangeListener {

	final ModelDefaults os;

	ViewportChangeListener(ModelDefaults modelDefaults) {
		os = modelDefaults;
	}

	@Override
	public void stateChanged(ChangeEvent changeevent) {
		if (os.scrollPane != null) {
			os.clip = os.scrollPane.getViewport().getViewRect();
		}
	}

}
