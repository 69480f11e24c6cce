/*
 * Shows a modal, fixed-size dialog whose labels sit at absolute positions: a top panel with a
 * variant icon and a version and build line, and a bordered panel with option details, file paths,
 * the user name and two clickable link labels. While open, the dialog registers itself with the
 * App as a key matcher, and dispose removes that registration, so Escape and window close both go
 * through dispose. Captions and font names come from the strings table, which the static
 * initializer fills once. openBrowserUrl builds a URI from one of those formats and passes it to
 * the desktop browser.
 */
package unnamed;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

public class AboutDialog extends JDialog implements KeyMatcher {
  /**
   * Set in the constructor before registration; dispose dereferences it, so it must be non-null by
   * then.
   */
  private App manager = null;

  private static final long serialVersionUID = -1544412928926339905L;

  private AppContext settings;

  Window owner = null;

  /**
   * Bound to Escape in the constructor, so Escape closes the dialog through the overridden
   * dispose.
   */
  ActionListener escapeAction = e -> dispose();

  @Override
  public void dispose() {
    // Undoes the constructor's registration before the window is released; DISPOSE_ON_CLOSE also
    // routes the window close button here.
    manager.unregisterKeyMatcher(this);
    super.dispose();
  }

  @Override
  public boolean matches(KeyEvent e) {
    // Accepts every key event, whatever its key code or modifiers.
    return true;
  }

  /** Create the dialog. */
  public AboutDialog(App manager, Window _owner, AppContext _settings) {
    // Application modality blocks input to the application's other windows until this dialog is
    // disposed.
    super(_owner, Dialog.ModalityType.APPLICATION_MODAL);
    Flags4[] l = SettingsDialog2.getLookup();

    this.manager = manager;
    /** Add support for the escape key once we assign manager. */
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    // Must follow the manager assignment above, because the call goes through this.manager.
    this.manager.registerKeyMatcher(this);

    KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    getRootPane().registerKeyboardAction(escapeAction, keyStroke,
        JComponent.WHEN_IN_FOCUSED_WINDOW);
    addComponentListener(
        new UrlHolder(this));
    owner = _owner;
    setResizable(false);
    setTitle(Label.lookupOrDefault(strings[17]));

    settings = _settings;
    // With a null layout, each component shows only where its setBounds places it; a component
    // without bounds has zero size and stays invisible.
    getContentPane().setLayout(null);

    JPanel p1 = new JPanel();
    p1.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    p1.setBackground(UIManager.getColor(strings[0]));
    p1.setBounds(10, 102, 528, 256);
    getContentPane().add(p1);
    p1.setLayout(null);
    Options2 _app = AppContext4.getInstance().getOptions();
    // addInfoLabels reads the settings field, so the assignment above must stay before this call;
    // without options, only a warning is logged and those labels are left out.
    if (_app != null) {
      addInfoLabels(p1, _app);
      if (l != null) {
        Flags4.set(!Flags4.isSet());
        Log.LOGGER.warn(strings[1]);
      }
    } else {
      Log.LOGGER.warn(strings[1]);
    }
    JLabel lblFile = null;
    Options2 a2 = AppContext4.getInstance().getOptions();

    // Fetches the options again for the path shown on the file row, at y 205 under the caption
    // that addInfoLabels adds.
    Path f = settings.describe(a2, false);

    lblFile = new JLabel(f.toString());
    // The tooltip shows the full path when the 342-pixel-wide label clips it.
    lblFile.setToolTipText(f.toString());
    SwingHelper.addPathDropListener(AboutDialog.this, lblFile, f);
    lblFile.setFont(new Font(strings[12], Font.PLAIN, 10));
    lblFile.setBounds(62, 205, 342, 14);
    p1.add(lblFile);

    JLabel lblDisplayNameCaption = new JLabel(Label.lookupOrDefault(strings[9]));
    lblDisplayNameCaption.setBounds(10, 116, 56, 14);
    p1.add(lblDisplayNameCaption);
    lblDisplayNameCaption.setFont(new Font(strings[12], Font.PLAIN, 10));

    JLabel lblDisplayName = new JLabel((String) null);
    lblDisplayName.setBounds(62, 116, 342, 14);
    p1.add(lblDisplayName);
    lblDisplayName.setFont(new Font(strings[12], Font.PLAIN, 10));

    JLabel lblUsernameCaption = new JLabel(Label.lookupOrDefault(strings[14]));
    lblUsernameCaption.setFont(new Font(strings[12], Font.PLAIN, 10));
    lblUsernameCaption.setBounds(10, 133, 56, 14);
    p1.add(lblUsernameCaption);

    JLabel lblProjectLinkCaption = new JLabel(Label.lookupOrDefault(strings[3]));
    lblProjectLinkCaption.setFont(new Font(strings[12], Font.PLAIN, 10));
    lblProjectLinkCaption.setBounds(10, 150, 95, 14);
    p1.add(lblProjectLinkCaption);

    final String projectLinkText = strings[4];

    {
      final String display = projectLinkText;
      JLabel lblProjectLink = new JLabel(display);
      lblProjectLink.addMouseListener(new ProjectLinkListener(AboutDialog.this,
          projectLinkText));

      lblProjectLink.setForeground(SwingHelper.accentColor());
      {

        lblProjectLink.setFont(new Font(strings[12], Font.ITALIC,
            10));
        lblProjectLink.setBounds(98, 150, 112, 14);
      }
      p1.add(lblProjectLink);
    }

    JLabel lblSupportLinkCaption = new JLabel(Label.lookupOrDefault(strings[18]));
    lblSupportLinkCaption.setFont(new Font(strings[12], Font.PLAIN, 10));
    lblSupportLinkCaption.setBounds(10, 223, 95, 14);
    p1.add(lblSupportLinkCaption);
    final String supportLinkText = strings[16];

    {
      JLabel supportLink = new JLabel(supportLinkText);
      supportLink.addMouseListener(new SupportLinkListener(AboutDialog.this,
          supportLinkText));
      supportLink.setForeground(SwingHelper.accentColor());
      supportLink.setFont(new Font(strings[12], Font.ITALIC, 10));
      supportLink.setBounds(98, 223, 112, 14);
      p1.add(supportLink);
    }

    {
      // If the profile or user comes back null, this chain throws a NullPointerException and the
      // dialog is never built.
      String userName = settings.getProfile().getUser().getName();
      {
        JLabel lblUsername = new JLabel(userName);
        lblUsername.setFont(new Font(strings[12], Font.PLAIN, 10));
        lblUsername.setBounds(62, 133, 342, 14);
        p1.add(lblUsername);
      }
    }

    JPanel p4 = new JPanel();
    p4.setBorder(null);
    p4.setBounds(10, 11, 528, 92);
    getContentPane().add(p4);
    p4.setLayout(null);

    {
      JLabel lblVersion = new JLabel();
      // Text is the looked-up caption, then the version text, a space and the build date.
      lblVersion.setText(Label.lookupOrDefault(strings[7])
          + BuildInfo.getVersionText() + " " + BuildInfo.getBuildDate());
      lblVersion.setHorizontalAlignment(SwingConstants.RIGHT);
      lblVersion.setFont(new Font(strings[19], Font.PLAIN, 10));
      // The row runs from y 68 to 92, at the bottom of the 92-pixel panel, and overlaps the icon
      // area above it (0 to 72) by 4 pixels.
      lblVersion.setBounds(32, 68, 486, 24);
      p4.add(lblVersion);
    }
    {
      JLabel lblVariantIcon = new JLabel("");
      lblVariantIcon.setHorizontalAlignment(SwingConstants.CENTER);
      lblVariantIcon.setIcon(ResourceLocator.getVariantIcon(false));
      lblVariantIcon.setBounds(0, 0, 528, 72);
      p4.add(lblVariantIcon);
    }

    setSize(552, 395);
    setLocationRelativeTo(owner);
  }

  /**
   * Adds four centred bold rows 20 pixels apart (y 8, 28, 48, 68), then captions at x 10 and
   * values at x 62 for the options id and the options file; it reads the settings field, so it
   * needs that field set first.
   */
  private void addInfoLabels(JPanel p1, Options2 a2) {
    {
      JLabel lblOperation = new JLabel(a2.getOperation());
      lblOperation.setHorizontalAlignment(SwingConstants.CENTER);
      lblOperation.setFont(new Font(strings[2], Font.BOLD, 14));
      lblOperation.setBounds(10, 8, 528, 18);
      p1.add(lblOperation);
    }

    {
      JLabel lblLicense = new JLabel(a2.getLicense());
      lblLicense.setHorizontalAlignment(SwingConstants.CENTER);
      lblLicense.setFont(new Font(strings[19], Font.BOLD, 14));
      lblLicense.setBounds(10, 28, 528, 18);
      p1.add(lblLicense);
    }

    {
      JLabel lblOwner = new JLabel(a2.getOwner());
      lblOwner.setHorizontalAlignment(SwingConstants.CENTER);
      lblOwner.setFont(new Font(strings[19], Font.BOLD, 14));
      lblOwner.setBounds(10, 48, 528, 18);
      p1.add(lblOwner);
    }

    {
      // The address row joins a looked-up caption, a fixed separator from the table and the
      // option's address.
      JLabel lblAddress = new JLabel(Label.lookupOrDefault(strings[10])
          + strings[13]
          + a2.getAddress());
      lblAddress.setHorizontalAlignment(SwingConstants.CENTER);
      lblAddress.setFont(new Font(strings[19], Font.BOLD, 14));
      lblAddress.setBounds(10, 68, 528, 18);
      p1.add(lblAddress);
    }

    JLabel lblOptionsIdCaption = new JLabel(Label.lookupOrDefault(strings[6]));
    lblOptionsIdCaption.setFont(new Font(strings[15], Font.PLAIN, 10));
    lblOptionsIdCaption.setBounds(10, 178, 56, 14);
    p1.add(lblOptionsIdCaption);

    JLabel lblOptionsFileCaption = new JLabel(Label.lookupOrDefault(strings[8]));
    lblOptionsFileCaption.setFont(new Font(strings[12], Font.PLAIN, 10));
    lblOptionsFileCaption.setBounds(10, 191, 56, 14);
    p1.add(lblOptionsFileCaption);

    JLabel lblFileCaption = new JLabel(Label.lookupOrDefault(strings[11]));
    lblFileCaption.setFont(new Font(strings[12], Font.PLAIN, 10));
    lblFileCaption.setBounds(10, 205, 56, 14);
    p1.add(lblFileCaption);

    // Comes from the settings, not from the Options2 argument, unlike the other values here.
    JLabel lblOptionsId = new JLabel(settings.getOptionsId());
    lblOptionsId.setFont(new Font(strings[12], Font.PLAIN, 10));
    lblOptionsId.setBounds(62, 178, 276, 14);
    p1.add(lblOptionsId);

    JLabel lblOptionsFile = null;

    Path f = a2.getPath();

    lblOptionsFile = new JLabel(f.toString());
    lblOptionsFile.setToolTipText(f.toString());
    // Same tooltip and drop-listener treatment as the file row in the constructor, here for the
    // options path.
    SwingHelper.addPathDropListener(AboutDialog.this, lblOptionsFile, f);

    lblOptionsFile.setFont(
        new Font(strings[12], Font.PLAIN, 10));

    lblOptionsFile.setBounds(62, 191, 342, 14);

    p1.add(lblOptionsFile);
  }

  /**
   * Opens the formatted URI in the desktop browser, if browsing is supported.
   */
  public static void openBrowserUrl(String url, String name, String mail) throws IOException,
      URISyntaxException {
    // The name and mail pass through urlEncode before formatting; the url is inserted unchanged,
    // so any characters it has that a URI forbids make new URI throw URISyntaxException.
    final String uri = String.format(strings[5], url, AboutDialog.urlEncode(name),
        AboutDialog.urlEncode(mail));
    Desktop desktop = null;

    // Before more Desktop API is used, first check
    // whether the API is supported by this particular
    // virtual machine (VM) on this particular host.
    if (Desktop.isDesktopSupported()) {
      desktop = Desktop.getDesktop();
    }

    // Returns without error or log when the desktop API or its BROWSE action is unavailable, so
    // callers cannot tell whether a browser opened.
    if (desktop == null || !desktop.isSupported(Desktop.Action.BROWSE)) {
      return;
    }

    Desktop.getDesktop().browse(new URI(uri));
  }

  /**
   * URL-encodes the text and applies a further replacement on the result.
   */
  private static final String urlEncode(String url) {
    try {
      // The checked UnsupportedEncodingException is rethrown unchecked, so callers of
      // openBrowserUrl see it as a RuntimeException.
      return URLEncoder.encode(url, strings[20]).replace("", strings[21]);
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Holds 22 entries; the code above reads indices 0 through 21.
   */
  private static final String strings[];
  static {
    // Decodes the length-prefixed chunks of two tables, each with its own key.
    int n = 0;
    String[] lines = new String[22];
    int pos = -1;
    String s = "";
    int len = s.length();
    int k = 82;
    char c = 21;
    boolean secondTable = false;
    // Each pass takes one chunk of c characters starting after the length character at pos,
    // decodes it and stores it in the next slot of lines.
    while (!s.isEmpty()) { // the table is empty: the strings stay unset
      pos++;
      String part = s.substring(pos, pos + c);
      char[] charArray = part.toCharArray();
      int j = 0;
      do {
        charArray[j] ^= k ^ ((j % 7) != 0 ? (j % 7) != 1 ? (j % 7) != 2 ? (j % 7) != 3 ? (j % 7) != 4
            ? (j % 7) != 5 ? 54 : 77 : 26 : 4 : 75 : 48 : 40);
        j++;
      } while (j < charArray.length);
      part = new String(charArray).intern();
      lines[n++] = part;
      // After a chunk, pos lands on the next length character; if it is still inside the table,
      // that character becomes the next chunk length.
      if ((pos += c) < len) {
        c = s.charAt(pos);
        continue;
      }
      if (secondTable) {
        break;
      }
      // When the first table ends, the loop moves on to the second, with its own start length, key
      // and a reset position; entries keep filling lines from where n stopped.
      secondTable = true;
      s = "";
      len = s.length();
      c = 5;
      k = 93;
      pos = -1;
    }
    // Every slot that no chunk fills stays null.
    strings = lines;
  }

}
