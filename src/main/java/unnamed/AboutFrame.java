/*
 * Builds a small window with one centered label giving the package's implementation version and
 * the Java runtime and operating system it runs on.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/** A small window that tells the program's version and the Java it runs on. */
public class AboutFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	public AboutFrame() {
		super("About");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// This is null when the package carries no implementation version, and the label then
		// shows "(development)".
		String version = AboutFrame.class.getPackage().getImplementationVersion();
		JLabel text = new JLabel("<html><center>Version " + (version != null ? version : "(development)")
				+ "<br>Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")<br>"
				+ System.getProperty("os.name") + " " + System.getProperty("os.arch") + "</center></html>",
				SwingConstants.CENTER);
		text.setBorder(BorderFactory.createEmptyBorder(16, 24, 16, 24));
		getContentPane().add(text, BorderLayout.CENTER);
		pack();
		// A null component centers the window on the screen.
		setLocationRelativeTo(null);
	}
}
