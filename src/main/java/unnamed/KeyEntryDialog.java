/*
 * Builds a modal dialog in which the user picks a KeyMode and either types a key or sees server
 * query fields. The constructor runs configureWindow, then buildMainPanel (which builds the type,
 * key, server and button panels), then refreshMode. That order matters because refreshMode uses
 * the mode box, both mode panels and the confirm button. Confirm stores result 0 and, in ENTER_KEY
 * mode, the typed key; cancel and Escape store result 2, so callers read getResult and
 * getEnteredKey once the dialog hides. Every label, font name, layout constraint and icon name is
 * looked up by index in the static strings table.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class KeyEntryDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Returns 0 after confirm and 2 after cancel or Escape, and also 2 when the dialog was never
	 * confirmed, because the field starts at 2.
	 */
	public int getResult()
	{
		return this.result;
	}

	/**
	 * Only accept in ENTER_KEY mode writes this value, so after a cancel or a QUERY_SERVER confirm
	 * it stays "" or keeps a key confirmed earlier on the same dialog.
	 */
	public String getEnteredKey()
	{
		return this.enteredKey;
	}

	/**
	 * APPLICATION_MODAL blocks input to the application's other windows while the dialog is shown.
	 */
	public KeyEntryDialog( Window parent )
	{
		super( parent, Dialog.ModalityType.APPLICATION_MODAL );
		this.configureWindow( parent );
		this.buildMainPanel();
		this.refreshMode();
	}

	private void configureWindow( Window parent )
	{
		this.setResizable( false );
		// Registering with WHEN_IN_FOCUSED_WINDOW makes Escape cancel whichever child component
		// has focus.
		final KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
		this.rootPane.registerKeyboardAction( this.escapeListener, escapeKeyStroke,
			JComponent.WHEN_IN_FOCUSED_WINDOW );
		final BufferedImage windowIcon = IconLoader.loadImage( (KeyEntryDialog.strings[3]) );
		// A missing icon is tolerated, and the window keeps its default icon.
		if( windowIcon != null )
		{
			this.setIconImage( windowIcon );
		}
		this.addWindowListener( new CloseWindowListener( this ) );
		this.setTitle( Message2.format( (KeyEntryDialog.strings[43]) ) );
		this.setSize( 509, 339 );
		this.getContentPane().setLayout( new MigLayout( "", (KeyEntryDialog.strings[15]),
			(KeyEntryDialog.strings[40]) ) );

		this.controlPanel = new JPanel();
		this.getContentPane().add( this.controlPanel, (KeyEntryDialog.strings[4]) );

		this.setLocationRelativeTo( parent );
		this.pack();
	}

	private void buildMainPanel()
	{
		this.mainPanel = new JPanel();
		this.mainPanel.setBorder( new EtchedBorder( EtchedBorder.LOWERED, null, null ) );
		this.getContentPane().add( this.mainPanel, (KeyEntryDialog.strings[35]) );
		this.mainPanel.setLayout( new MigLayout( "", (KeyEntryDialog.strings[16]),
			(KeyEntryDialog.strings[20]) ) );

		this.buildTypePanel();

		this.buildButtonPanel();
		this.getContentPane().add( this.buttonPanel, (KeyEntryDialog.strings[8]) );

		// Pressing Enter triggers confirm, but only while refreshMode or other code has left the
		// button enabled.
		this.getRootPane().setDefaultButton( this.confirmButton );
	}

	private void buildTypePanel()
	{
		this.typePanel = new JPanel();
		this.mainPanel.add( this.typePanel, (KeyEntryDialog.strings[13]) );
		this.typePanel.setLayout( new MigLayout( (KeyEntryDialog.strings[58]),
			(KeyEntryDialog.strings[26]), (KeyEntryDialog.strings[57]) ) );

		final JLabel lblModeLabel = new JLabel( Message2.format( (KeyEntryDialog.strings[22]) ) );
		this.typePanel.add( lblModeLabel, (KeyEntryDialog.strings[6]) );

		this.modeBox = new JComboBox<KeyMode>();
		// The listener records the newly chosen mode before refreshing, so refreshMode does not
		// fall back to reading the box itself.
		this.modeBox.addActionListener( actionEvent -> {
			KeyEntryDialog.this.mode = (KeyMode)KeyEntryDialog.this.modeBox.getSelectedItem();
			KeyEntryDialog.this.refreshMode();
		} );
		// A DefaultComboBoxModel built from a non-empty array selects its first element, so the
		// first KeyMode constant is the initial mode.
		this.modeBox.setModel( new DefaultComboBoxModel<KeyMode>( KeyMode.values() ) );
		this.typePanel.add( this.modeBox, (KeyEntryDialog.strings[23]) );

		this.buildKeyPanel();
		this.mainPanel.add( this.enterKeyPanel, (KeyEntryDialog.strings[41]) );

		this.buildServerPanel();
		this.mainPanel.add( this.queryServerPanel, (KeyEntryDialog.strings[18]) );
	}

	private void buildKeyPanel()
	{
		this.enterKeyPanel = new JPanel();
		this.enterKeyPanel.setLayout( new MigLayout( "", (KeyEntryDialog.strings[36]),
			(KeyEntryDialog.strings[28]) ) );

		final JLabel lblEnterKeyLabel = new JLabel( Message2.format( (KeyEntryDialog.strings[11]) ) );
		this.enterKeyPanel.add( lblEnterKeyLabel, (KeyEntryDialog.strings[34]) );

		this.keyField = new JTextField();

		// The focus listener gets the dialog itself, which lets it reach the package-visible
		// keyField and confirmButton.
		this.keyField.addFocusListener( new ExposureRaw( this ) );

		// The document listener also gets the dialog and is notified on every insert or removal in
		// the key text.
		this.keyField.getDocument().addDocumentListener( new InputFieldListener( this ) );
		this.keyField.setHorizontalAlignment( SwingConstants.CENTER );
		this.keyField.setText( (KeyEntryDialog.strings[19]) );
		this.keyField.setFont( new Font( (KeyEntryDialog.strings[49]), Font.PLAIN, 11 ) );
		this.enterKeyPanel.add( this.keyField, (KeyEntryDialog.strings[52]) );
		this.keyField.setColumns( 10 );
	}

	private void buildServerPanel()
	{
		this.queryServerPanel = new JPanel();
		this.queryServerPanel.setLayout( new MigLayout( "", (KeyEntryDialog.strings[14]),
			(KeyEntryDialog.strings[31]) ) );

		final JLabel lblServerLabel = new JLabel( Message2.format( (KeyEntryDialog.strings[32]) ) );
		this.queryServerPanel.add( lblServerLabel, (KeyEntryDialog.strings[33]) );

		this.serverField = new JTextField();
		this.queryServerPanel.add( this.serverField, (KeyEntryDialog.strings[30]) );
		this.serverField.setColumns( 10 );

		final JLabel lblPortLabel = new JLabel( (KeyEntryDialog.strings[29]) );
		this.queryServerPanel.add( lblPortLabel, (KeyEntryDialog.strings[46]) );

		this.portField = new JTextField();
		this.portField.setHorizontalAlignment( SwingConstants.CENTER );
		this.portField.setText( (KeyEntryDialog.strings[2]) );
		this.portField.setColumns( 10 );
		this.queryServerPanel.add( this.portField, (KeyEntryDialog.strings[10]) );

		final JLabel lblGameNameLabel = new JLabel( Message2.format( (KeyEntryDialog.strings[38]) ) );
		this.queryServerPanel.add( lblGameNameLabel, (KeyEntryDialog.strings[12]) );

		final JLabel lblGameVersionLabel = new JLabel( Message2.format( (KeyEntryDialog.strings[53]) ) );
		this.queryServerPanel.add( lblGameVersionLabel, (KeyEntryDialog.strings[44]) );

		// Neither game box is given items or kept in a field, so they can be reached only through
		// queryServerPanel's components.
		final JComboBox<Object> gameNameBox = new JComboBox<Object>();
		this.queryServerPanel.add( gameNameBox, (KeyEntryDialog.strings[45]) );

		final JLabel lblGameLanguageLabel = new JLabel( Message2.format( (KeyEntryDialog.strings[37]) ) );
		this.queryServerPanel.add( lblGameLanguageLabel, (KeyEntryDialog.strings[0]) );

		final JComboBox<Object> gameLanguageBox = new JComboBox<Object>();
		this.queryServerPanel.add( gameLanguageBox, (KeyEntryDialog.strings[5]) );
	}

	private void buildButtonPanel()
	{
		this.buttonPanel = new JPanel();
		this.buttonPanel.setBorder( null );
		this.buttonPanel.setLayout( new MigLayout( (KeyEntryDialog.strings[47]),
			(KeyEntryDialog.strings[27]), (KeyEntryDialog.strings[7]) ) );

		final JPanel panelButtons = new JPanel();
		this.buttonPanel.add( panelButtons, (KeyEntryDialog.strings[42]) );
		panelButtons.setLayout( new MigLayout( (KeyEntryDialog.strings[58]),
			(KeyEntryDialog.strings[54]), (KeyEntryDialog.strings[56]) ) );

		final String sourceURL = (KeyEntryDialog.strings[1]);
		final JButton btnCancel = new JButton( Message2.format( (KeyEntryDialog.strings[17]) ) );
		btnCancel.setActionCommand( (KeyEntryDialog.strings[25]) );
		btnCancel.setIcon( IconLoader.loadIcon( sourceURL, (KeyEntryDialog.strings[21]), 16 ) );
		btnCancel.addActionListener( actionEvent -> KeyEntryDialog.this.cancel() );

		panelButtons.add( btnCancel, (KeyEntryDialog.strings[24]) );

		this.confirmButton = new JButton( Message2.format( (KeyEntryDialog.strings[55]) ) );
		this.confirmButton.setFont( new Font( (KeyEntryDialog.strings[48]), Font.BOLD, 11 ) );
		this.confirmButton.setActionCommand( (KeyEntryDialog.strings[51]) );
		this.confirmButton
			.setIcon( IconLoader.loadIcon( sourceURL, (KeyEntryDialog.strings[39]), 16 ) );
		this.confirmButton.addActionListener( actionEvent -> KeyEntryDialog.this.accept() );

		panelButtons.add( this.confirmButton, (KeyEntryDialog.strings[9]) );
	}

	/**
	 * Hides both mode panels, then shows the one that matches the mode, and pack resizes the
	 * dialog to fit it. The confirm button is disabled on every refresh, so changing mode always
	 * leaves it off until other code enables it again.
	 */
	private void refreshMode()
	{
		this.enterKeyPanel.setVisible( false );
		final String proName = LicenseManager3.getProductName();
		this.queryServerPanel.setVisible( false );
		this.typePanel.setVisible( true );
		// The mode is still null only on the first call from the constructor, so it is taken from
		// the box's initial selection.
		if( this.mode == null )
		{
			this.mode = (KeyMode)this.modeBox.getSelectedItem();
		}
		this.confirmButton.setEnabled( false );
		this.enterKeyPanel.setVisible( this.mode == KeyMode.ENTER_KEY );
		this.queryServerPanel.setVisible( this.mode == KeyMode.QUERY_SERVER );
		// In QUERY_SERVER mode every child of the panel is disabled, including the labels, the
		// server and port fields and both game boxes.
		if( this.mode == KeyMode.QUERY_SERVER )
		{
			for( final Component c : this.queryServerPanel.getComponents() )
			{
				c.setEnabled( false );
			}
		}
		this.pack();
	}

	/**
	 * Sets result 0 and hides the dialog, which returns control to the caller that showed it
	 * modally.
	 */
	private void accept()
	{
		this.result = 0;
		this.setVisible( false );
		if( this.mode == KeyMode.ENTER_KEY )
		{
			// The key is read only in ENTER_KEY mode, and the text is kept exactly as entered.
			this.enteredKey = this.keyField.getText();
		}
	}

	/**
	 * Shared by the cancel button and the Escape binding, and package-visible so other classes in
	 * the package can call it.
	 */
	final void cancel()
	{
		this.result = 2;
		this.setVisible( false );
	}

	/**
	 * Starts at the cancel code, so any way of closing the dialog other than confirm reports 2.
	 */
	private int result = 2;
	private String enteredKey = "";
	JTextField keyField;
	private JPanel typePanel;
	private JPanel controlPanel;
	private JPanel buttonPanel;
	private JPanel mainPanel;
	private JPanel enterKeyPanel;
	private JPanel queryServerPanel;
	private JComboBox<KeyMode> modeBox;
	JButton confirmButton;
	private KeyMode mode = null;

	ActionListener escapeListener = actionEvent -> KeyEntryDialog.this.cancel();
	private JTextField serverField;
	private JTextField portField;

	// Decodes the string table from two length-prefixed segments, each with its own key
	static
	{
		final String[] initStrings = new String[59];
		int initStringsCount = 0;
		String str = "";
		int len = str.length();
		// The first string's length is fixed at 24, and each later length is the character that
		// comes just before its string.
		char ch = (char)24;
		int index = -1;
		// Each segment has its own key: 30 here and 91 for the second segment.
		int key = 30;
		boolean secondSegment = false;
		while (!str.isEmpty()) // the table is empty: the strings stay unset
		{
			index++;
			// The increment skips the length character, so the slice starts at the first character
			// of the string.
			final char[] charArr = str.substring( index, index + ch ).toCharArray();
			final int charArrLen = charArr.length;
			int i2 = 0;
			do
			{
				int mask;
				// The mask is chosen by position modulo 7, so it repeats every seven characters.
				switch( i2 % 7 )
				{
				case 0:
					mask = 29;
					break;
				case 1:
					mask = 42;
					break;
				case 2:
					mask = 106;
					break;
				case 3:
					mask = 73;
					break;
				case 4:
					mask = 98;
					break;
				case 5:
					mask = 55;
					break;
				default:
					mask = 38;
					break;
				}
				// Each character is XORed with key ^ mask. In the first segment, position 0 uses
				// 30 ^ 29 = 3, and position 8 (8 % 7 = 1, mask 42) uses 30 ^ 42 = 52.
				charArr[i2] = (char)( charArr[i2] ^ ( key ^ mask ) );
				i2++;
			}
			while( i2 < charArrLen );
			// Strings are stored in the order they are decoded, so a string's index is its
			// position across both segments together.
			initStrings[initStringsCount++] = new String( charArr ).intern();
			// If characters remain after this string, the next one is the next string's length.
			if( ( index += ch ) < len )
			{
				ch = str.charAt( index );
				continue;
			}
			// Decoding stops when the second segment is used up.
			if( secondSegment )
			{
				break;
			}
			// The second segment starts with length 2 and key 91, so its position 0 uses 91 ^ 29 =
			// 70.
			str = "";
			len = str.length();
			ch = (char)2;
			index = -1;
			key = 91;
			secondSegment = true;
		}
		strings = initStrings;
		// decodedTag is read from slot 50 of the table once it has been assigned.
		decodedTag = KeyEntryDialog.strings[50];
	}

	private static final String decodedTag;
	private static final String[] strings;
}
