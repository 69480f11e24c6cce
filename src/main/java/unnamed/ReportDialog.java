/*
 * Builds a modal utility dialog, owned by a parent dialog, that offers two ways to reach support
 * about a license: open a link page or send a composed report through the desktop browser. The
 * constructor stores the message and then builds the content in a fixed order: intro label, then
 * initPanels (developer label, link option, report option), then the OK button row. The two radio
 * buttons share buttonGroup, so only one can be selected at a time. The link button copies the
 * license manager's request text to the clipboard before browsing. The report button formats a URI
 * from a template and the report that buildReport assembles.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ReportDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	protected final JPanel mainPanel = new JPanel();

	/**
	 * Read by buildReport each time a report is sent, not at construction, so a later assignment
	 * still reaches the report.
	 */
	public String message = "";

	/**
	 * Holds the link and message radio buttons so that selecting one clears the other.
	 */
	protected final ButtonGroup buttonGroup = new ButtonGroup();

	/**
	 * Set to this in the constructor and used by the OK listener and copyAndBrowse to dispose or
	 * hide the dialog.
	 */
	private JDialog dialog;

	/**
	 * The first format argument is inserted as is, while the second and third are URL-encoded. A
	 * template that yields an invalid URI throws URISyntaxException before any browser is opened.
	 */
	public static void browseUrl(String url, String email, String message) throws IOException, URISyntaxException {
		String uriStr = String.format(strings[14], url, urlEncode(email), urlEncode(message));
		URI uri = new URI(uriStr);
		Desktop.getDesktop().browse(uri);
	}

	/**
	 * Turns UnsupportedEncodingException into an unchecked RuntimeException, so browseUrl and its
	 * callers need not declare it.
	 */
	private static final String urlEncode(final String str) {
		try {
			return URLEncoder.encode(str, strings[56]).replace("", strings[47]);
		} catch (final UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}
	/**
	 * Create the dialog.
	 */
	public ReportDialog(JDialog parentDialog, final boolean valid, final String activeString, final String message, final LicenseManager3 licenseManager) {
		super(parentDialog);
		setResizable(false);
		setType(Type.UTILITY);

		setTitle(BundledMessage.lookupOrDefault(strings[9]));

		// Must run before initContent, because the listeners created there read this field when
		// they fire.
		dialog = this;

		setModalityType(ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Assigned before initContent so the field is set for any report built later.
		this.message = message;
		initContent(valid, activeString, licenseManager);
		// pack sizes the dialog to its contents and replaces the size from initContent's
		// setBounds. Centring comes after it so the position uses the final size.
		pack();
		setLocationRelativeTo(parentDialog);
	}

	protected void initContent(final boolean valid, final String activeString, final LicenseManager3 licenseManager) {
		// The constructor's later pack and setLocationRelativeTo replace both this size and this
		// position.
		setBounds(100, 100, 672, 425);
		getContentPane().setLayout(new BorderLayout());
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(mainPanel, strings[33]);
		mainPanel.setLayout(new MigLayout("", strings[40], strings[46]));

		{
			JLabel lblintro = null;
			String intro = "";
			// The intro text depends only on valid: one resource key for a valid license and
			// another otherwise.
			if (valid)
				intro = BundledMessage.lookupOrDefault(strings[59]);
			else
				intro = BundledMessage.lookupOrDefault(strings[41]);
			lblintro = new JLabel(intro);
			mainPanel.add(lblintro, strings[16]);
		}

		initPanels(valid, activeString, licenseManager);

		initButtons();
	}

	protected void initButtons() {
		JPanel buttonPane = new JPanel();
		getContentPane().add(buttonPane, strings[53]);

		final JButton okButton = new JButton(BundledMessage.lookupOrDefault(strings[8]));
		okButton.setActionCommand(strings[48]);
		okButton.addActionListener((ActionEvent e) -> {
			dialog.dispose();
		});

		buttonPane.setLayout(new MigLayout("", strings[7], strings[57]));
		okButton.setIcon(IconLoader.load(strings[29], strings[24], 16));
		buttonPane.add(okButton, strings[2]);
		// Makes Enter trigger OK, which disposes the dialog.
		getRootPane().setDefaultButton(okButton);
	}

	private void initPanels(final boolean valid, final String activeString, final LicenseManager3 licenseManager) {
		{
			final JLabel lblDevelopers = new JLabel(BundledMessage.lookupOrDefault(strings[10]));
			mainPanel.add(lblDevelopers, strings[22]);
		}

		initLinkOptions(valid, licenseManager);

		initReportOptions(valid, activeString, licenseManager);
	}

	protected void initLinkOptions(final boolean valid, final LicenseManager3 l) {

		final JRadioButton rdbtnLink = new JRadioButton(BundledMessage.lookupOrDefault(strings[28]));
		// The link option starts selected. The message option in initReportOptions does not.
		rdbtnLink.setSelected(true);
		buttonGroup.add(rdbtnLink);
		mainPanel.add(rdbtnLink, strings[23]);

		final URL url = l.getUrl(valid);

		String supportString = BundledMessage.lookupOrDefault(strings[3]);
		final String urlString = url.getHost();
		// The button text shows only the host of the URL, wrapped in a support label and fixed
		// prefix and suffix strings.
		String urlTemplate = strings[51] + supportString + strings[34] + urlString + strings[1];

		final JButton btnLink = new JButton(urlTemplate);
		btnLink.setVerticalAlignment(SwingConstants.TOP);
		btnLink.addActionListener((ActionEvent e) -> {
			// The request string is fetched when the button is clicked, not when the dialog is
			// built.
			copyAndBrowse(url, l.getRequestString(valid));
		});
		mainPanel.add(btnLink, strings[36]);

		{
			JLabel lblSee = new JLabel(BundledMessage.lookupOrDefault(strings[26]));
			mainPanel.add(lblSee, strings[60]);
		}

		{
			final JLabel lblInstructions0 = new JLabel(BundledMessage.lookupOrDefault(strings[35]));
			mainPanel.add(lblInstructions0, strings[32]);
		}

		// The variable is reused for two valid-dependent label pairs: first strings[11] or
		// strings[25], then strings[39] or strings[54].
		String instruction1 = BundledMessage.lookupOrDefault(strings[11]);
		if (!valid)
			instruction1 = BundledMessage.lookupOrDefault(strings[25]);
		{
			final JLabel lblInstructions1 = new JLabel(instruction1);
			mainPanel.add(lblInstructions1, strings[49]);
		}

		{
			final JLabel lbInstructions2 = new JLabel(BundledMessage.lookupOrDefault(strings[0]));
			mainPanel.add(lbInstructions2, strings[58]);
		}

		instruction1 = BundledMessage.lookupOrDefault(strings[39]);
		if (!valid)
			instruction1 = BundledMessage.lookupOrDefault(strings[54]);
		{
			final JLabel lbInstructions3 = new JLabel(instruction1);
			mainPanel.add(lbInstructions3, strings[6]);
		}
	}

	protected void copyAndBrowse(final URL url, final String text) {
		StringSelection selection = new StringSelection(text);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The clipboard is filled first, so the text is kept even if browsing is unsupported or
		// fails below.
		clipboard.setContents(selection, null);
		try {
			URI uRI = url.toURI();
			Desktop desktop = null;
			if (Desktop.isDesktopSupported())
				desktop = Desktop.getDesktop();
			// Returns silently without hiding the dialog when there is no desktop or no browse
			// action.
			if (desktop == null || !desktop.isSupported(Desktop.Action.BROWSE))
				return;
			desktop.browse(uRI);
			// The dialog is hidden rather than disposed, and only after browse returned without an
			// exception.
			dialog.setVisible(false);
		} catch (final Exception err) {
			Log.logger.error(strings[27] + err.getMessage());
		}
	}

	protected void initReportOptions(final boolean valid, final String activeString, final LicenseManager3 licenseManager) {
		{
			final JRadioButton rdbtnMessage = new JRadioButton(BundledMessage.lookupOrDefault(strings[55]));
			buttonGroup.add(rdbtnMessage);
			mainPanel.add(rdbtnMessage, strings[38]);
		}

		{
			final JLabel lblInstructions0 = new JLabel(BundledMessage.lookupOrDefault(strings[5]));
			mainPanel.add(lblInstructions0, strings[17]);
		}

		String instruction1 = BundledMessage.lookupOrDefault(strings[45]);
		if (!valid)
			instruction1 = BundledMessage.lookupOrDefault(strings[37]);
		final JButton btnMessage = new JButton(instruction1);
		btnMessage.addActionListener((ActionEvent e) -> {
			// The valid flag, activeString and licenseManager are captured at build time and
			// passed through to sendReport.
			sendReport(valid, activeString, licenseManager);
		});

		mainPanel.add(btnMessage, strings[31]);

		{
			final JLabel lblInstructions1 = new JLabel(BundledMessage.lookupOrDefault(strings[15]));
			mainPanel.add(lblInstructions1, strings[20]);
		}
	}

	protected void sendReport(final boolean valid, final String activeString, final LicenseManager3 licenseManager) {
		String displayName = LicenseManager3.getProductName();

		try {
			String email = strings[13];
			String msg = "";
			// If valid and a product name exists, strings[12] is used. Otherwise strings[43]
			// replaces it. Both are formatted with the application name.
			if (valid) {
				msg = String.format(BundledMessage.lookupOrDefault(strings[12]), licenseManager.getApplicationName());
				if (displayName == null)
					msg = String.format(BundledMessage.lookupOrDefault(strings[43]), licenseManager.getApplicationName());
			} else
				msg = String.format(BundledMessage.lookupOrDefault(strings[43]), licenseManager.getApplicationName());
			// Arguments fill browseUrl's slots by position: strings[13] fills the raw first slot,
			// msg the second encoded slot and the report the third.
			ReportDialog.browseUrl(email, msg, buildReport(valid, activeString, licenseManager));
		} catch (final IOException ex) {
			Log.logger.error(strings[18] + ex.getMessage());
		} catch (final URISyntaxException ex) {
			Log.logger.error(strings[4] + ex.getMessage());
		}
	}

	protected String buildReport(final boolean valid, final String activeString, final LicenseManager3 licenseManager) {

		final String displayName = LicenseManager3.getProductName();
		StringBuilder sb = new StringBuilder();
		if (valid) {
			sb.append(String.format(BundledMessage.lookupOrDefault(strings[30]), licenseManager.getApplicationName()));
			// Unlike sendReport, which replaces its text, this appends a second line. For example,
			// valid with no product name gives strings[30] followed by strings[44].
			if (displayName == null)
				sb.append(String.format(BundledMessage.lookupOrDefault(strings[44]), licenseManager.getApplicationName()));
		} else
			sb.append(String.format(BundledMessage.lookupOrDefault(strings[44]), licenseManager.getApplicationName()));

		sb.append(strings[52]);

		// Each following field is terminated by strings[19]: version plus build date, license id,
		// license key text, the active string, and the message field.
		sb.append(strings[21]).append(BuildInfo.getVersionText()).append("").append(BuildInfo.getBuildDate()).append(strings[19]);
		sb.append(licenseManager.getLicenseId()).append(strings[19]);
		sb.append(licenseManager.getLicenseKeyText()).append(strings[19]);
		sb.append(strings[50]).append(activeString).append(strings[19]);
		sb.append(strings[42]).append(message).append(strings[19]);
		return sb.toString();
	}

	private static final String strings[];
	static {
		// Decodes the string table: two encoded blocks of length-prefixed segments, each block with its own key.
		String[] stringarray = new String[61];
		// The decoder state is n (next output slot), pos (cursor in s), segmentLength (current
		// segment size, first set to a constant), key (per-block key) and secondBlock.
		int n = 0;
		String s = "";
		int length = s.length();
		char segmentLength = '%';
		int key = 79;
		boolean secondBlock = false;
		int pos = -1;
		while (!s.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			// The pos++ above skips the length character read on the previous pass. The do-while
			// touches chars[0] before checking, so a zero-length segment would throw
			// ArrayIndexOutOfBoundsException.
			char[] chars = s.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 59;
						break;
					case 1:
						mask = 111;
						break;
					case 2:
						mask = 109;
						break;
					case 3:
						mask = 79;
						break;
					case 4:
						mask = 124;
						break;
					case 5:
						mask = 92;
						break;
					default:
						mask = 40;
						break;
				}
				// Each character is XORed with the block key combined with one of seven masks
				// chosen by its index modulo 7.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			stringarray[n++] = new String(chars).intern();
			// The character after a segment gives the next segment's length. When no characters
			// remain, the first block switches to the second, and the second ends the loop.
			if ((pos += segmentLength) < length) {
				segmentLength = s.charAt(pos);
				continue;
			}
			if (secondBlock)
				break;
			s = "";
			length = s.length();
			segmentLength = '$';
			key = 6;
			secondBlock = true;
			pos = -1;
		}
		strings = stringarray;
	}

}
