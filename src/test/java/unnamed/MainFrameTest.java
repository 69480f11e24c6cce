/*
 * Wraps a plain JFrame in MainFrame, drives AlwaysOnTopAction with a radio button as event source,
 * then fires the frame's focus listeners by hand.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

/** The main window of the check tools: its always-on-top radio button and its focus tracking. */
class MainFrameTest {

	@Test
	void radioButtonKeepsTheWindowOnTopAndFocusIsTracked() {
		JFrame frame = new JFrame();
		try {
			MainFrame main = new MainFrame(frame);
			JRadioButton radio = new JRadioButton("on top", true);
			// The action reads the selection of the event's source: selected puts the frame, and
			// the static MainFrame.alwaysOnTop flag, on top; after deselecting, the frame is no
			// longer on top.
			new AlwaysOnTopAction(main, "on top").actionPerformed(new ActionEvent(radio, ActionEvent.ACTION_PERFORMED, ""));
			assertTrue(MainFrame.alwaysOnTop);
			assertTrue(frame.isAlwaysOnTop());
			radio.setSelected(false);
			new AlwaysOnTopAction(main, "on top").actionPerformed(new ActionEvent(radio, ActionEvent.ACTION_PERFORMED, ""));
			assertFalse(frame.isAlwaysOnTop());

			// Calling each registered WindowFocusListener directly avoids relying on real window
			// focus. Gaining focus sets interactive; losing it clears it.
			for (java.awt.event.WindowFocusListener l : frame.getWindowFocusListeners())
				l.windowGainedFocus(new WindowEvent(frame, WindowEvent.WINDOW_GAINED_FOCUS));
			assertTrue(main.interactive);
			for (java.awt.event.WindowFocusListener l : frame.getWindowFocusListeners())
				l.windowLostFocus(new WindowEvent(frame, WindowEvent.WINDOW_LOST_FOCUS));
			assertFalse(main.interactive);
		} finally {
			// Disposing in finally releases the frame even when an assertion fails.
			frame.dispose();
		}
	}
}
