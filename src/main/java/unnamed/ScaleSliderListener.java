/*
 * Divides detailSliderA's value by 100 to get a fraction, so 75 becomes 0.75, and passes it to
 * applyLength with true.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ScaleSliderListener implements ChangeListener {
	
	final SettingsDialog2 owner;

        ScaleSliderListener(SettingsDialog2 owner) {
			this.owner = owner;
		}

        public void stateChanged(ChangeEvent ce) {
			double k = owner.detailSliderA.getValue() / 100.0;
			owner.applyLength(k, true);
		}
}
