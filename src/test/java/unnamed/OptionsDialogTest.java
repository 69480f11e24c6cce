package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/** The options dialog: OK closes it with OK_OPTION, the default radio button chosen unless the user picked the other. */
class OptionsDialogTest {

	@Test
	void okReturnsOkWithTheDefaultChoice() {
		OptionsDialog dialog = new OptionsDialog(null);
		// showDialog returns only after the dialog closes, so a timer clicks the default button
		// every 100 ms once it shows.
		Timer ok = new Timer(100, e -> {
			if (dialog.isShowing())
				dialog.getRootPane().getDefaultButton().doClick();
		});
		ok.start();
		int choice = dialog.showDialog(null);
		// The timer is stopped so it cannot click later dialogs.
		ok.stop();
		assertEquals(JOptionPane.OK_OPTION, choice);
		assertTrue(dialog.isDefaultRadioSelected());
		dialog.dispose();
	}
}
