package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/** Display menu of the settings dialog: brings its mode buttons up to date on focus, applies the colours on leaving. */
class DisplayMenuFocusListener implements FocusListener {

	final SettingsDialog2 owner;
	final Runnable applyColors;
	final Runnable updateConfig;

	DisplayMenuFocusListener(SettingsDialog2 owner, Runnable applyColors, Runnable updateConfig) {
		this.owner = owner;
		this.applyColors = applyColors;
		this.updateConfig = updateConfig;
	}

	@Override
	public void focusGained(FocusEvent fe) {
		updateConfig.run();
	}

	@Override
	public void focusLost(FocusEvent fe) {
		// Unlike a hide, losing focus applies the colours without storing the auto/manual choice.
		applyColors.run();
	}
}
