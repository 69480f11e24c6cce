/*
 * Tests the view toolbar's two toggles. The full-screen toggle flips the controller's flag on each
 * click. The primary toggle is checked in a started main window: clicking it collapses the split
 * pane's left side to zero width and swaps which divider button is visible, and clicking again
 * restores the side.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ViewToolBarTest {

	private static ViewToolBar newToolBar(AppContext5 controller) {
		// An AppContext3 is constructed before the toolbar and then discarded; only its
		// construction matters here.
		new AppContext3();
		return new ViewToolBar(controller, 0);
	}

	@Test
	void fullScreenToggleSwitchesTheControllersFullScreen() {
		AppContext5 controller = new AppContext5(null, null);
		ViewToolBar bar = newToolBar(controller);

		bar.getFullScreenToggle().doClick();
		assertTrue(controller.isFullScreen());
		bar.getFullScreenToggle().doClick();
		assertFalse(controller.isFullScreen());
	}

	@Test
	void thePrimaryToggleHidesAndShowsTheMainWindowsSidePanel() throws Exception {
		new App2().runApp(null, null, null);
		// An empty task waits until the event thread has run everything startup queued, so the
		// frame exists before it is read.
		SwingUtilities.invokeAndWait(() -> { });
		JFrame window = App.getInstance().getFrame();
		try {
			// The first toolbar found under the content pane is the one under test.
			ViewToolBar bar = ComponentSearch.find(window.getContentPane(), ViewToolBar.class, new ArrayList<>()).get(0);
			Component side = bar.getSplitPane().getLeftComponent();
			assertTrue(side.getWidth() > 100);

			SwingUtilities.invokeAndWait(bar.primaryToggle::doClick);
			// Validating lays the window out again, so the side's width reflects the divider's new
			// place.
			SwingUtilities.invokeAndWait(window::validate);
			assertEquals(0, side.getWidth());
			assertFalse(bar.dividerLeftButton.isVisible());
			assertTrue(bar.dividerRightButton.isVisible());

			SwingUtilities.invokeAndWait(bar.primaryToggle::doClick);
			SwingUtilities.invokeAndWait(window::validate);
			assertTrue(side.getWidth() > 100);
			assertTrue(bar.dividerLeftButton.isVisible());
		} finally {
			// Dispose sits in finally, so the window is closed even when an assertion fails.
			SwingUtilities.invokeAndWait(window::dispose);
		}
	}
}
