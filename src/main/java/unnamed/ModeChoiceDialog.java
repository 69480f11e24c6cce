/*
 * Shows an application-modal dialog where the user picks one of two license editions with a pair
 * of radio buttons, then confirms or cancels. Clicking either radio button rebuilds a text report
 * from Feature2, listing enabled features first and then disabled ones. Confirm sets result to 0
 * and stores the edition that matches the selected button. Cancel, either through the cancel
 * button or the Escape key, sets result to 2. Both paths hide the dialog without disposing it, so
 * a caller reads getResult and getMode once the modal setVisible call returns. The static
 * initializer builds the STRINGS table, which supplies every visible text, layout constraint and
 * resource name.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Cette classe permet d'exécuter le selecteur qui donnera
 * le moyen de choisir la version de l'EDF à utiliser.
 */
public class ModeChoiceDialog extends JDialog {

    private static final long serialVersionUID = -1385175209613859822L;
	public Style defaultStyle;
	public Style baseStyle;

	public Style errorStyle;
	/** Boutons de choix du mode */
	JRadioButton standardButton;
	JRadioButton advancedButton;
	/** Panels */
	private JPanel buttonPanel;
	private JPanel optionsPanel;
	private JPanel headerPanel;
	/* Buttons */
	private JButton confirmButton;
	/** Résultat de la selection de l'utilisateur */
	public int result = 2;
	private final ButtonGroup modeGroup = new ButtonGroup();
	public String value = "";
	/**
	 * The constructor binds this to Escape, so pressing Escape behaves exactly like the cancel
	 * button.
	 */
	ActionListener escapeAction = e -> cancel();
	/**
	 * Holds the edition passed to the constructor until confirmSelection replaces it; cancel never
	 * changes it.
	 */
	private LicenseEdition mode = LicenseEdition.UNDEFINED;
	/* Text report */
    private JTextPane logPane;
    private JScrollPane logScroll;
    /**
     * Filled once by the static initializer; any slot the initializer does not write stays null.
     */
    private static final String[] STRINGS;

    /* Chaînes chiffrées, décodées au chargement de la classe. */
    static {
        // Reads data as length-prefixed chunks: the first chunk length is fixed, and after each
        // chunk the character at the next position gives the length of the following chunk, which
        // the pos++ at the top of the loop then skips over.
        String[] strings = new String[43];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunk = 34;
        int pos = -1;
        int key = 116;
        boolean secondBlock = false;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            strings[count++] = decode(data.substring(pos, pos + chunk), key);
            pos += chunk;
            if (pos < length) {
                chunk = data.charAt(pos);
                continue;
            }
            // After the first block is used up, one second block is read with its own starting
            // chunk length and key; the flag stops the loop at the end of that second block.
            if (secondBlock) {
                break;
            }
            data = "";
            length = data.length();
            chunk = 23;
            pos = -1;
            key = 90;
            secondBlock = true;
        }
        STRINGS = strings;
    }

	/**
	 * Le constructeur joue le role de constructeur
	 * et initialise les potentiels composants.
	 */
	public ModeChoiceDialog(JDialog mainFrame, LicenseEdition mode) {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// shown, and setVisible(true) returns only after the dialog is hidden.
		super(mainFrame, Dialog.ModalityType.APPLICATION_MODAL);

		final KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW fires the Escape binding whichever component inside the dialog
		// has focus.
		rootPane.registerKeyboardAction(escapeAction, escapeStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

		setIconImage(Toolkit.getDefaultToolkit().getImage(ModeChoiceDialog.class.getResource(STRINGS[27])));
		this.mode = mode;
		final String customerName = LicenseManager3.getProductName();
		/*
		 * La classe EdfModeWindowListener traite les événements de la fenêtre.
		 */
		this.addWindowListener(new EdfModeWindowListener(this, mode));

		setTitle(STRINGS[17]);
		setSize(380, 407);
		getContentPane().setLayout(new MigLayout("", STRINGS[2], STRINGS[22]));
		{
			headerPanel = new JPanel(false);
			getContentPane().add(headerPanel, STRINGS[3]);
		}
		{
			optionsPanel = new JPanel();
			optionsPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			getContentPane().add(optionsPanel, STRINGS[24]);
			optionsPanel.setLayout(new MigLayout("", STRINGS[36], STRINGS[5]));
			{
				standardButton = new JRadioButton(STRINGS[30]);
				standardButton.setFont(new Font(STRINGS[42], Font.PLAIN, 12));
				// Fires on every click, even a repeated click on the button that is already
				// selected, and each click rebuilds the report.
				standardButton.addActionListener(e -> appendReport());
				modeGroup.add(standardButton);
				// Standard starts selected, so confirming without touching the buttons gives
				// EDFSTANDARD.
				standardButton.setSelected(true);
				optionsPanel.add(standardButton, STRINGS[8]);
			}
			{
				advancedButton = new JRadioButton(STRINGS[10]);
				advancedButton.setFont(new Font(STRINGS[20], Font.PLAIN, 12));
				advancedButton.addActionListener(e -> appendReport());
				modeGroup.add(advancedButton);
				optionsPanel.add(advancedButton, STRINGS[32]);
			}
		}
		{
			buttonPanel = new JPanel();
			buttonPanel.setBorder(null);
			getContentPane().add(buttonPanel, STRINGS[23]);
			buttonPanel.setLayout(new MigLayout(STRINGS[35],
					STRINGS[31],
					STRINGS[25]));
			{
				final JPanel actionPanel = new JPanel();
				buttonPanel.add(actionPanel, STRINGS[4]);
				actionPanel.setLayout(new MigLayout(
						STRINGS[38],
						STRINGS[15],
						STRINGS[19]));
				{
					final JButton cancelButton = new JButton(STRINGS[33]);
					cancelButton.setActionCommand(STRINGS[34]);
					cancelButton.setIcon(IconLoader.load(STRINGS[16],
							                             STRINGS[7], 16));
					cancelButton.addActionListener(e -> cancel());
					actionPanel.add(cancelButton, STRINGS[28]);
				}
				{
					confirmButton = new JButton(STRINGS[1]);
					confirmButton.setFont(new Font(STRINGS[20], Font.BOLD, 11));
					confirmButton.setActionCommand(STRINGS[9]);
					confirmButton.setIcon(IconLoader.load(STRINGS[21],
							                              STRINGS[37], 16));
					confirmButton.addActionListener(e -> confirmSelection());
					// Enter triggers confirmSelection whenever the focused component does not
					// consume the key itself.
					getRootPane().setDefaultButton(confirmButton);
					actionPanel.add(confirmButton, STRINGS[29]);
				}
			}
		}
		{
			logScroll = new JScrollPane();
			getContentPane().add(logScroll, STRINGS[40]);
			{
				logPane = new JTextPane();
				logScroll.setViewportView(logPane);
				logPane.setText(STRINGS[6]);
			}
			// pack replaces the earlier 380 x 407 size with the preferred size of the laid-out
			// content, and runs before setLocationRelativeTo so centring uses the final size.
			pack();
			setLocationRelativeTo(mainFrame);
			defaultStyle = logPane.getStyle(STRINGS[11]);
			// baseStyle inherits from the pane's default style and errorStyle inherits from
			// baseStyle, so red error text keeps the base font family.
			baseStyle = logPane.addStyle(STRINGS[12], defaultStyle);
			StyleConstants.setFontFamily(baseStyle, STRINGS[14]);
			errorStyle = logPane.addStyle(STRINGS[13], baseStyle);
			StyleConstants.setForeground(errorStyle, Color.RED);
		}
		if (customerName == null) {
			RuntimeFlags.setFlag(!RuntimeFlags.isFlag());
		}
	}

	/**
	 * La méthode appendReport vide la zone de rapport puis y ajoute
	 * les fonctionnalités actives, suivies des fonctionnalités inactives.
	 */
	final void appendReport() {
		final String customerName = LicenseManager3.getProductName();
		final Document document = logPane.getDocument();

		// Clearing the whole document makes each radio click replace the report instead of adding
		// another copy; if clearing fails, the error is only logged at debug level and the new
		// text is still appended.
		try {
			document.remove(0, document.getLength());
		} catch (final BadLocationException e) {
			Log.logger.debug(Log.format(e));
		}

        appendText(STRINGS[0]);
        appendText(STRINGS[39]);

        // Features come in Feature2.values() order, one per line; the second loop lists the
        // remaining ones after a blank line and two headings.
        for (final var feature : Feature2.values()) {
            if (feature.isEnabled())
                appendText(feature.getLabel() + "\n");
        }

        appendText("\n");
        appendText(STRINGS[26]);
        appendText(STRINGS[18]);

        for (var feature : Feature2.values()) {
            if (!feature.isEnabled())
                appendText(feature.getLabel() + "\n");
        }

        confirmButton.setEnabled(true);
	}

	/**
	 * Appends by putting the caret at the end and replacing the empty selection there, then
	 * scrolls to the new end; modelToView returns null while the pane has no size yet, hence the
	 * check.
	 */
	public void appendText(String str) {
		try {
			final var doc = logPane.getDocument();
			logPane.setCaretPosition(doc.getLength());
			logPane.replaceSelection(str);
			Rectangle r = logPane.modelToView(doc.getLength());
			if (r != null) {
				logPane.scrollRectToVisible(r);
			}
		} catch (final BadLocationException e) {
			System.out.println(STRINGS[41] + e);
		}

	}

	/**
	 * Méthode de validation du mode.
	 */
	private void confirmSelection() {
		// Clears value and maps the selection to an edition: standard selected gives EDFSTANDARD,
		// otherwise EDFAVANCEE, because the button group keeps exactly one of the two selected.
		result = 0;
		this.setVisible(false);
		value = "";
		mode = standardButton.isSelected()
			 ? LicenseEdition.EDFSTANDARD
			 : LicenseEdition.EDFAVANCEE;
	}

	/**
	 * Méthode d'annulation de la selection du mode.
	 */
	final void cancel() {
		// Sets result back to 2 even after an earlier confirm, and leaves mode as it was.
		result = 2;
		this.setVisible(false);
	}

	/**
	 * Accesseur à la valeur de retour
	 */
	public int getResult() {
		return result;
	}

	public LicenseEdition getMode() {
		return mode;
	}

	/**
	 * XORs each character with key XOR a mask picked by its index modulo 7, so applying the same
	 * call twice restores the input. The chunk must not be empty, because the do-while touches
	 * index 0 before testing the length. Interning lets equal results share one instance.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0: mask = 66; break;
				case 1: mask = 83; break;
				case 2: mask = 6; break;
				case 3: mask = 118; break;
				case 4: mask = 99; break;
				case 5: mask = 28; break;
				default: mask = 84; break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
