package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

//----------------------------------------------------------------------------

/**
 * OptionsDialog
 *
 */
public class OptionsDialog extends JDialog {
	private final JPanel contentPanel = new JPanel();
	private int choice = JOptionPane.CANCEL_OPTION;
	
	/**
	 * Return TRUE if the indicated option is selected
	 * 
	 * @param option
	 * @return 
	 */
	public boolean isOptionSelected(String option) {
		if (option.equals(strings[29])) {
			return secondCheckBox.isSelected();
		}
		if (option.equals(strings[19])) {
			return thirdCheckBox.isSelected();
		}
		if (option.equals(strings[24])) {
			return fourthCheckBox.isSelected();
		}
		if (option.equals(strings[11])) {
			return firstCheckBox.isSelected();
		}
		return false;
	}
	
	/**
	 * Return the selected options as a list
	 * 
	 * @return
	 */
	public List<String> getSelectedOptions() {
		ArrayList<String> options = new ArrayList<>();
		if (isOptionSelected(strings[26]))		options.add(strings[26]);
		if (isOptionSelected(strings[8]))		options.add(strings[8]);
		if (isOptionSelected(strings[34]))		options.add(strings[34]);
		if (isOptionSelected(strings[1]))		options.add(strings[1]);
		
		return options;
	}
	
	/**
	 * @return TRUE if the 'Default' radio button is selected
	 */
	public boolean isDefaultRadioSelected() {
		return defaultRadio.isSelected();
	}
	
	/**
	 * Launch the application.
	 * 
	 * @wbp.parser.entryPoint
	 */
	public static void main(String[] args) {
		try {
			OptionsDialog dialog = new OptionsDialog(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		}
		catch (Exception e) {
			Log.logger.error(Log.getStackTrace(e));
		}
	}
	
	// CheckBoxes
	private JCheckBox firstCheckBox;
	private JCheckBox secondCheckBox;
	private JCheckBox thirdCheckBox;
	private JCheckBox fourthCheckBox;
	private JRadioButton defaultRadio;
	private JRadioButton alternateRadio;
	private final ButtonGroup radioGroup = new ButtonGroup();

	// Encoded string table
	private static final String[] strings;

	static {
		// Decode the string table
		String[] decoded = new String[35];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0006';
		int position = -1;
		int key = 46;
		boolean lastPart = false;
		while (dataLength > 0) {
			position++;
			String chunk = data.substring(position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 58;
					break;
				case 1:
					mask = 97;
					break;
				case 2:
					mask = 46;
					break;
				case 3:
					mask = 82;
					break;
				case 4:
					mask = 98;
					break;
				case 5:
					mask = 126;
					break;
				default:
					mask = 29;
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
			chunkLength = '\u000e';
			position = -1;
			key = 70;
			lastPart = true;
		}
		strings = decoded;
	}
	
	/**
	 * Create the dialog.
	 * @wbp.parser.constructor
	 */
	public OptionsDialog(Window parent) {
		super(parent, ModalityType.APPLICATION_MODAL);
		setLocationRelativeTo(parent);
		setTitle(Message2.format(strings[5]));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, strings[0]);
		contentPanel.setLayout(new MigLayout("", strings[7], strings[30])); //$NON-NLS-1$
		
		JPanel panel0 = new JPanel();
		panel0.setBorder(new TitledBorder(null, new Message2(strings[6]).toString(), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.add(panel0, strings[27]);
		panel0.setLayout(new MigLayout("", strings[17], strings[14])); //$NON-NLS-1$
		
		/**
		 * Options
		 */
		firstCheckBox = new JCheckBox(new Message2(strings[12]).toString());
		panel0.add(firstCheckBox, strings[4]);
		
		secondCheckBox = new JCheckBox(new Message2(strings[28]).toString());
		panel0.add(secondCheckBox, strings[23]);
		
		thirdCheckBox = new JCheckBox(new Message2(strings[9]).toString());
		panel0.add(thirdCheckBox, strings[25]);
		
		fourthCheckBox = new JCheckBox(new Message2(strings[10]).toString());
		panel0.add(fourthCheckBox, strings[25]);
		
		/**
		 * Radio buttons
		 */
		JPanel panel1 = new JPanel();
		contentPanel.add(panel1, strings[20]);
		panel1.setLayout(new MigLayout("", strings[21], strings[16])); //$NON-NLS-1$
		
		defaultRadio = new JRadioButton(new Message2(strings[3]).toString());
		radioGroup.add(defaultRadio);
		panel1.add(defaultRadio, strings[2]);
		
		alternateRadio = new JRadioButton(new Message2(strings[13]).toString());
		radioGroup.add(alternateRadio);
		panel1.add(alternateRadio, strings[33]);
		
		// Select the default radio by default
		defaultRadio.setSelected(true);

		/**
		 * JButtonPane
		 */
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, strings[31]);
		{
			/**
			 * OK Button
			 */
			JButton okButton = new JButton(strings[18]);
			okButton.addActionListener(event -> confirm());
			okButton.setActionCommand(strings[15]);
			buttonPane.add(okButton);
			getRootPane().setDefaultButton(okButton);
		}
		{
			/**
			 * Cancel Button
			 */			
			JButton cancelButton = new JButton(strings[22]);
			cancelButton.addActionListener(event -> cancel());
			cancelButton.setActionCommand(strings[32]);
			buttonPane.add(cancelButton);
		}
		
		// Set packing the dialog
		pack();
	}
	
	/**
	 * 
	 * @return
	 */
	public int showDialog(Component parent) {
		// Show the dialog
		this.setLocationRelativeTo(parent);
		setVisible(true);
		
		// Return the selected choice
		return choice;
	}
	
	// When the user presses OK
	public void confirm() {
		choice = JOptionPane.OK_OPTION;
		this.setVisible(false);
	}
	
	// When the user cancels
	public void cancel() {
		choice = JOptionPane.CANCEL_OPTION;
		this.setVisible(false);
	}
}
