package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.junit.jupiter.api.Test;

class ViewToolBarTest {

	private static ViewToolBar newToolBar(AppContext5 controller) {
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
	void dividerButtonsShowAndHideTheSidePanel() {
		ViewToolBar bar = newToolBar(new AppContext5(null, null));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, bar, new JPanel());
		split.setOneTouchExpandable(true);
		bar.setupDividerButtons();

		bar.dividerLeftButton.doClick();
		assertTrue(bar.primaryToggle.isSelected());
		assertFalse(bar.dividerLeftButton.isVisible());
		assertTrue(bar.dividerRightButton.isVisible());

		bar.dividerRightButton.doClick();
		assertFalse(bar.primaryToggle.isSelected());
		assertTrue(bar.dividerLeftButton.isVisible());
		assertFalse(bar.dividerRightButton.isVisible());
	}
}
