/*
 * Builds a ProgressDialog with no owner and checks that it is a modal, undecorated wait dialog
 * that ignores the window's close button and shows an indeterminate progress bar.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

import org.junit.jupiter.api.Test;

class ProgressDialogTest {

	@Test
	void isAModalWaitDialogWithARunningBarThatTheUserCannotClose() {
		ProgressDialog dialog = new ProgressDialog(null, true);
		try {
			assertTrue(dialog.isModal());
			assertTrue(dialog.isUndecorated());
			assertEquals(WindowConstants.DO_NOTHING_ON_CLOSE, dialog.getDefaultCloseOperation());
			JProgressBar bar = null;
			// Only the content pane's direct children are searched, so a bar nested inside another
			// panel would leave bar null and fail the check.
			for (Component c : dialog.getContentPane().getComponents()) {
				if (c instanceof JProgressBar b) {
					bar = b;
				}
			}
			assertTrue(bar != null && bar.isIndeterminate());
		} finally {
			// The dialog is disposed in finally, so its window is released even when an assertion
			// fails.
			dialog.dispose();
		}
	}
}
