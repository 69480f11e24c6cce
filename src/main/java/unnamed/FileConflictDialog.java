package unnamed;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

//----------------------------------------------------------------------------

/**
 * FileConflictDialog
 *
 */
public class FileConflictDialog extends JDialog {
    private final JPanel contentPanel = new JPanel();
    private JLabel messageLabel;

	// The result
	OverwriteChoice result = OverwriteChoice.NOTHING;
	
	// ActionListener
	ActionListener escapeListener = event -> {
        // Close the dialog when Esc is pressed
        dispatchEvent(new WindowEvent(FileConflictDialog.this, WindowEvent.WINDOW_CLOSING));
    };

	// Encoded string table
	private static final String[] strings;

	static {
		// Decode the string table
		String[] decoded = new String[37];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u000e';
		int position = -1;
		int key = 46;
		boolean lastPart = false;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			String chunk = data.substring(position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 15;
					break;
				case 1:
					mask = 38;
					break;
				case 2:
					mask = 41;
					break;
				case 3:
					mask = 1;
					break;
				case 4:
					mask = 45;
					break;
				case 5:
					mask = 14;
					break;
				default:
					mask = 119;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// Continue with the second part of the table
			data = "";
			dataLength = data.length();
			chunkLength = '$';
			position = -1;
			key = 59;
			lastPart = true;
		}
		strings = decoded;
	}

	/**
	 * Set the filename
	 * 
	 * @param filename
	 * @param folder
	 */
	public void setMessage(String filename, String folder) {
		messageLabel.setText(Message2.format(strings[35], filename));
	}

	// Return the result
	public OverwriteChoice getResult() {
		return result;
	}

	/**
	 * Create the dialog.
	 * 
	 * @wbp.parser.constructor
	 */
	public FileConflictDialog(Frame parent, String sourceDevice, String destinationDevice) {

		// Constrain this dialog to the parent and will 'stick' until closed
		super(parent, "", true /* model */); //$NON-NLS-1$
		
		// Build the user interface
		buildUi(sourceDevice, destinationDevice);
	}
	
	public void buildUi(String sourceDevice, String destinationDevice) {
		
		// Esc can be used to close the dialog
        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        rootPane.registerKeyboardAction(escapeListener, escapeKeyStroke, JComponent.WHEN_FOCUSED);
		
		this.setType(Type.UTILITY);
		setModalityType(ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(Message2.format(strings[22]));
		setModal(true);
		setBounds(100, 100, 447, 357);
		getContentPane().setLayout(new BorderLayout());

		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		int[] stateTable = StateTable.get();
		getContentPane().add(contentPanel, strings[5]);
		contentPanel.setLayout(new MigLayout("", //$NON-NLS-1$
				strings[23], strings[24]));

		/**
		 * Conflict message
		 */
		messageLabel = new JLabel(Message2.format(strings[28], sourceDevice, destinationDevice));
		messageLabel.setFont(new Font(strings[27], Font.BOLD, 11));
		contentPanel.add(messageLabel, strings[18]);
		
		// Prompt
		JLabel lblNewLabel1 = new JLabel(Message2.format(strings[16]));
		contentPanel.add(lblNewLabel1, strings[26]);

		/**
		 * Actions for this file
		 */
		{
			JLabel lblThisFile = new JLabel(Message2.format(strings[9]));
			lblThisFile.setFont(new Font(strings[7], Font.BOLD, 11));
			contentPanel.add(lblThisFile, strings[15]);
		}
		
		JButton skipButton = new JButton(Message2.format(strings[13]));
		skipButton.setHorizontalAlignment(SwingConstants.LEFT);
		skipButton.setIcon(IconLoader.loadIcon(strings[3], strings[2], 32));
		contentPanel.add(skipButton, strings[32]);
		skipButton.addActionListener(event -> {
            result = OverwriteChoice.SKIP;
            dispose();
        });
		
		JButton overwriteButton = new JButton(Message2.format(strings[25]));
		overwriteButton.setHorizontalAlignment(SwingConstants.LEFT);
		overwriteButton.setIcon(IconLoader.loadIcon(strings[6], strings[34], 32));
		contentPanel.add(overwriteButton, strings[20]);
		overwriteButton.addActionListener(event -> {
            result = OverwriteChoice.REPLACE;
            dispose();
        });

		/**
		 * Actions for all files
		 */
		{
			JLabel lblAllFiles = new JLabel(Message2.format(strings[36]));
			lblAllFiles.setFont(new Font(strings[7], Font.BOLD, 11));
			contentPanel.add(lblAllFiles, strings[14]);
		}
		
		JButton alwaysSkipButton = new JButton(Message2.format(strings[4]));
		alwaysSkipButton.setHorizontalAlignment(SwingConstants.LEFT);
		alwaysSkipButton.setIcon(IconLoader.loadIcon(strings[6], strings[29], 32));
		contentPanel.add(alwaysSkipButton, strings[17]);
		alwaysSkipButton.addActionListener(event -> {
            result = OverwriteChoice.SKIPALL;
            dispose();
        });
		
		JButton alwaysOverwriteButton = new JButton(Message2.format(strings[30]));
		alwaysOverwriteButton.setHorizontalAlignment(SwingConstants.LEFT);
		alwaysOverwriteButton.setIcon(IconLoader.loadIcon(strings[6], strings[0], 32));
		contentPanel.add(alwaysOverwriteButton, strings[10]);
		alwaysOverwriteButton.addActionListener(event -> {
            result = OverwriteChoice.REPLACEALL;
            dispose();
        });

		// Buttons
		JPanel buttonPane = new JPanel();
		getContentPane().add(buttonPane, strings[31]);
		/**
		 * Cancel button
		 */
		{
			JButton cancelButton = new JButton(Message2.format(strings[21]));
            cancelButton.setIcon(IconLoader.loadIcon(strings[12], strings[11], 32));
            cancelButton.addActionListener(event -> {
                result = OverwriteChoice.CANCEL;
                dispose();
            });
			buttonPane.setLayout(new MigLayout("", strings[1], //$NON-NLS-1$
					strings[8]));
			cancelButton.setActionCommand(strings[33]);
			buttonPane.add(cancelButton, strings[19]);
		}
		
		// Close the dialog?
        addWindowListener(new CancelDialogListener(this));

		// Pack the dialog
		pack();

		// Toggle the flag when the state table is available
		if (stateTable != null) {
			Flags.setEnabled(!Flags.isEnabled());
		}
	}

}
