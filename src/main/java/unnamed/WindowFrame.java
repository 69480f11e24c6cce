package unnamed;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A window that knows whether it has the focus and that the user can keep above the others.
 */
public class WindowFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	/** Whether the window has the focus. */
	volatile boolean focused;

	/** Keeps the window above the others while it is ticked. */
	final JCheckBox checkBox;

	public WindowFrame(String title, String alwaysOnTopLabel) {
		super(title);
		// Registered in the constructor, before the check box exists.
		addWindowFocusListener(new FocusTracker(this));
		checkBox = new JCheckBox(new AlwaysOnTopAction2(this, alwaysOnTopLabel));
		JPanel bar = new JPanel();
		bar.add(checkBox);
		// The bar occupies NORTH of the content pane. Adding another component at NORTH would
		// replace it.
		getContentPane().add(bar, BorderLayout.NORTH);
	}

}
