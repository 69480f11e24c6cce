/*
 * Forwards every change of the owner's maxHeightSlider to applyHeight, passing the slider's
 * current value and true, as the width listener does.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SecondAxisSliderListener implements ChangeListener {
	
	final SettingsDialog2 owner;

        SecondAxisSliderListener(SettingsDialog2 owner) {
			this.owner = owner;
		}

        public void stateChanged(ChangeEvent ce) {
			owner.applyHeight(owner.maxHeightSlider.getValue(), true);
		}
}
