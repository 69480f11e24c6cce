package unnamed;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JToggleButton;
import javax.swing.JWindow;

/**
 * The switch of the sphere tool ({@link RouteTool}) between picking its points one by one and collecting the points
 * the mouse passes over: a toggle button shown beside the main window while the tool runs; switching it asks the
 * tool's prompts anew.
 */
class Selector {
	private final ToolbarAction owner;
	private final String name;
	private JWindow window;

	Selector(ToolbarAction owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	/** Shows the switch (not on a machine without a display). */
	void activate() {
		// Already shown, or no display: nothing is done, since a JWindow cannot be made headless.
		if (window != null || GraphicsEnvironment.isHeadless()) {
			return;
		}
		AppContext3 context = AppContext3.current();
		Window frame = context == null ? null : context.getFrame();
		// The button starts in the state RouteTool.collecting holds now.
		JToggleButton toggle = new JToggleButton(name != null ? name : "", RouteTool.collecting);
		toggle.addActionListener(e -> {
			// The shared flag is written before refresh, so the prompts are asked for the new
			// mode.
			RouteTool.collecting = toggle.isSelected();
			owner.refresh();
		});
		window = new JWindow(frame);
		window.add(toggle);
		window.pack();
		if (frame != null) {
			// Placed at the window's top right corner, its right edge on the frame's.
			window.setLocation(frame.getX() + frame.getWidth() - window.getWidth(), frame.getY());
		}
		window.setVisible(true);
	}

	/** Hides the switch. */
	void deactivate() {
		if (window != null) {
			window.dispose();
			// Cleared so that activate can show the switch again.
			window = null;
		}
	}
}
