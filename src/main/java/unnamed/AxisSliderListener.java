/*
 * Forwards every change of the owner's maxWidthSlider to applyWidth, passing the slider's current
 * value and true.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class AxisSliderListener implements ChangeListener {
	
	final SettingsDialog2 owner;

        AxisSliderListener(SettingsDialog2 owner) {
			this.owner = owner;
		}

        public void stateChanged(ChangeEvent ce) {
			owner.applyWidth(owner.maxWidthSlider.getValue(), true);
		}
}
