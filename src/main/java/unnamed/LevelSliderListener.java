package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Updates the options dialog's count of matching items as its level slider moves. */
class LevelSliderListener implements ChangeListener {

	final OptionsDialog3 owner;

	LevelSliderListener(OptionsDialog3 owner) {
		this.owner = owner;
	}

	public void stateChanged(ChangeEvent ce) {
		// Runs at every slider change, dragging included, so the count follows the slider.
		owner.updateCount();
	}
}
