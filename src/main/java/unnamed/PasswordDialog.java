/*
 * Shows a modal utility dialog that asks for a short password. askPassword centers it on the owner
 * and blocks in setVisible(true), because the dialog is application-modal, then returns the
 * field's text once a close path hides and disposes it. Enter in the field and the cancel button
 * keep the typed text. Escape and the clear button blank the field first, so the caller gets an
 * empty string. Labels, fonts, layout constraints and icon names come from the static strings
 * table.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

public class PasswordDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JPanel contentPanel = new JPanel();

	JPasswordField passwordField;
	
	private Component owner;
	private int maxLength = 8;
	private final char echoChar;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Demo entry point: shows the dialog without an owner, displays the result in a message
		// box and logs any exception at debug level.
		try {
			PasswordDialog dialog = new PasswordDialog(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			String password = dialog.askPassword();
			JOptionPane.showMessageDialog(null, strings[4] + password, strings[6], JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Log.logger.debug(Log.stackTrace(e));
		}
	}
	
	public String getPassword() {
		// The field keeps its text after dispose, so askPassword can still read it once the modal
		// call returns.
		return String.valueOf(passwordField.getPassword());
	}
	
	public PasswordDialog(final Window owner) {
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		LicenseManager3.getProductName();
		
		echoChar = (char) 8226;
		// Assigned before the Escape binding below registers it, so that binding receives a live
		// listener rather than null.
		cancelListener = event -> {
			passwordField.setText("");
			close();
		};

		setTitle(strings[27]);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Used by askPassword to center the dialog; a null owner centers it on the screen.
		this.owner = owner;
	
		setType(Window.Type.UTILITY);
		setResizable(false);

		KeyStroke strokeEscape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW makes Escape clear and close whichever child component has focus.
		this.getRootPane().registerKeyboardAction(cancelListener, strokeEscape, JComponent.WHEN_IN_FOCUSED_WINDOW);

		addWindowListener(new ClearFieldCloseListener(this));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, strings[19]);
		contentPanel.setLayout(new MigLayout("", strings[28], strings[14]));

		JLabel label = new JLabel("");
		label.setIcon(IconLoader.load(strings[30], strings[7], 24));
		contentPanel.add(label, strings[20]);

		JLabel labelPassword = new JLabel(strings[21]);
		labelPassword.setFont(new Font(strings[26], Font.BOLD, 16));
		contentPanel.add(labelPassword, strings[11]);

		final JButton passwordButton = new JButton("");
		passwordButton.addMouseListener(new PasswordRevealListener(this));

		contentPanel.add(passwordButton, strings[31]);
		passwordButton.setContentAreaFilled(false);
		passwordButton.setBorder(null);
		passwordButton.setIcon(IconLoader.load(strings[25], strings[8], 24));
		passwordButton.setPressedIcon(IconLoader.load(strings[25], strings[16], 24));

		JPanel panel4 = new JPanel();
		contentPanel.add(panel4, strings[24]);
		panel4.setLayout(new MigLayout(strings[17], strings[23], strings[15]));

		passwordField = new JPasswordField();
		passwordField.setEchoChar(echoChar);
		passwordField.setText("");
		// Enter in the field confirms: the dialog closes and keeps the typed text.
		passwordField.addActionListener(event -> close());
		passwordField.setHorizontalAlignment(SwingConstants.CENTER);
		passwordField.setFont(new Font(strings[0], Font.BOLD, 40));
		passwordField.setText("");
		SwingHelper.bindChangeListener(passwordField, this::enforceMaxLength);
		panel4.add(passwordField, strings[33]);
		passwordField.setColumns(10);

		JPanel buttonPane = new JPanel();
		getContentPane().add(buttonPane, strings[9]);
		buttonPane.setLayout(new MigLayout("", strings[2], strings[32]));

		JButton btnClear = new JButton(strings[12]);
		// Clearing before closing makes askPassword return an empty string, just as Escape does.
		btnClear.addActionListener(event -> {
			passwordField.setText("");
			close();
		});
		btnClear.setActionCommand(strings[1]);
		btnClear.setIcon(IconLoader.load(strings[25], strings[10], 16));
		buttonPane.add(btnClear, strings[18]);

		JButton cancelButton = new JButton(strings[13]);
		cancelButton.addActionListener(event -> close());
		cancelButton.setFont(new Font(strings[22], Font.BOLD, 14));
		cancelButton.setActionCommand(strings[3]);
		cancelButton.setIcon(IconLoader.load(strings[25], strings[5], 16));
		buttonPane.add(cancelButton, strings[29]);
		getRootPane().setDefaultButton(cancelButton);
		passwordField.setText("");
		pack();
		if ( !Flags4.isEnabled()) {
			LicenseManager3.setProductName("");
		}
	}
	
	/**
	 * Trims the source's text to maxLength; with the default 8, a pasted abcdefghij becomes
	 * abcdefgh, and if setText fires this method again the shorter text passes the length check,
	 * so trimming stops there.
	 */
	private void enforceMaxLength(ChangeEvent event) {
		JTextField source = (JTextField) event.getSource();
		if (null != source) {
			String text = source.getText();
			if (text.length() > maxLength) {
				source.setText(text.substring(0, maxLength));	
			}
		}
	}

	ActionListener cancelListener;
	
	/**
	 * Returns only after the modal dialog closes; the result is empty if the user left through
	 * Escape or the clear button.
	 */
	public String askPassword() {
		setLocationRelativeTo(owner);
		setVisible(true);
		return getPassword();
	}
	
	/**
	 * Hiding ends the modal wait in askPassword; dispose then frees the window.
	 */
	final void close() {
		setVisible(false);
		dispose();
	}
	/**
	 * Filled by the static initializer below; the constructor reads indexes up to 33 of its 34
	 * slots.
	 */
	private static final String[] strings;

	// Decodes the string table from two packed blocks; each entry after the first is prefixed by its length
	static {
		// position starts at -1 so the first read begins at 0; after each entry it lands on a
		// character whose code gives the next entry's length, and the next pass steps over that
		// character.
		String[] decoded = new String[34];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 14;
		int position = -1;
		int salt = 66;
		boolean secondBlock = false;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 35;
						break;
					case 1:
						mask = 27;
						break;
					case 2:
						mask = 15;
						break;
					case 3:
						mask = 60;
						break;
					case 4:
						mask = 21;
						break;
					case 5:
						mask = 117;
						break;
					default:
						mask = 43;
						break;
				}
				// Each character is XORed with salt ^ mask, where mask is chosen by index % 7; for
				// example index 9 gives 9 % 7 = 2, so mask 15.
				chars[index] = (char) (chars[index] ^ (salt ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += segmentLength) < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			// Once the first block is exhausted, the loop restarts on a second block with its own
			// first length and salt, and breaks when that block ends too.
			secondBlock = true;
			packed = "";
			packedLength = packed.length();
			segmentLength = 8;
			position = -1;
			salt = 62;
		}
		strings = decoded;
	}
	
	
}
