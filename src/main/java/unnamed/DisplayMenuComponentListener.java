package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JRadioButtonMenuItem;

/**
 * Display menu of the settings dialog: when shown, its auto/manual buttons follow the kept choice (or the panorama's
 * colour mode); when hidden, the choice is kept and the colours are applied.
 */
class DisplayMenuComponentListener implements ComponentListener {

	final SettingsDialog2 owner;
	final Runnable applyColors;
	final Runnable updateConfig;
	final JRadioButtonMenuItem autoButton;
	final JRadioButtonMenuItem manualButton;
	final OptionalFlagHolder choice;

	DisplayMenuComponentListener(SettingsDialog2 owner, Runnable applyColors, Runnable updateConfig,
			JRadioButtonMenuItem autoButton, JRadioButtonMenuItem manualButton, OptionalFlagHolder choice) {
		this.owner = owner;
		this.applyColors = applyColors;
		this.updateConfig = updateConfig;
		this.autoButton = autoButton;
		this.manualButton = manualButton;
		this.choice = choice;
	}

	@Override
	public void componentShown(ComponentEvent ce) {
		// Every showing refreshes the buttons first, so they match the kept choice and not the
		// state from the last hide.
		updateConfig.run();
	}

	@Override
	public void componentHidden(ComponentEvent ce) {
		// Only one clear selection is kept; with both or neither button selected, the kept choice
		// stays as it was.
		if (autoButton.isSelected() != manualButton.isSelected()) choice.flag = autoButton.isSelected();
		// Colours are applied on every hide, even when the choice did not change.
		applyColors.run();
	}

	@Override
	public void componentResized(ComponentEvent ce) {
	}

	@Override
	public void componentMoved(ComponentEvent ce) {
	}
}
