package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A small modal dialog that asks for one line of text. Its check sees the text on OK: it closes the
 * dialog ({@link #dispose()}) when the text is right, or shows an error ({@link #a(String)}).
 * Closing the window clears the text, so that nothing is returned.
 */
public class TextOwner extends JDialog {

	private static final long serialVersionUID = 1L;

	final JTextField textField = new JTextField(24);
	private final JLabel errorLabel = new JLabel(" ");
	private final Consumer<TextOwner> check;
	private boolean accepted;

	public TextOwner(String title, String label, Consumer<TextOwner> check) {
		setTitle(title);
		setModal(true);
		this.check = check;
		JPanel center = new JPanel(new BorderLayout(4, 4));
		center.add(new JLabel(label), BorderLayout.NORTH);
		center.add(textField, BorderLayout.CENTER);
		center.add(errorLabel, BorderLayout.SOUTH);
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> submit());
		// Enter in the field submits, just like the OK button.
		textField.addActionListener(e -> submit());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		addWindowListener(new ClearTextOnCloseListener(this));
		// The close listener empties the field. The dialog also returns "" unless OK was pressed
		// and the check did not reject the text.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	private void submit() {
		// Set before the check runs. A check that disposes leaves the text to be returned, and one
		// that rejects calls a(String), which clears the flag.
		accepted = true;
		if (check != null)
			check.accept(this);
		else
			dispose();
	}

	/** @return the text typed so far */
	public String a() {
		return textField.getText();
	}

	/** Shows the error under the text field; the dialog stays open. */
	public void a(String error) {
		accepted = false;
		errorLabel.setText(error);
	}

	/** Shows the dialog over the component and waits; @return the text, or "" when the dialog was closed */
	public String a(Component parent) {
		Window owner = parent != null ? SwingUtilities.getWindowAncestor(parent) : null;
		setLocationRelativeTo(owner != null ? owner : parent);
		// The dialog is modal, so this blocks until it is disposed or its window is closed.
		setVisible(true);
		return accepted ? textField.getText() : "";
	}
}
