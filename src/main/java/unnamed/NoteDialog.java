/*
 * NoteDialog shows a read-only, line-wrapped text in a scrollable modeless dialog, with a bold
 * subtitle label and a button row that copies the text, opens the first listed log file or its
 * folder, or closes. The constructor sets up the Escape binding, the layouts, the label, the text
 * area and the buttons, then scrolls to the top and sizes the window. The setVisible and dispose
 * overrides register and unregister the dialog with the App instance when one exists. Titles,
 * labels, fonts and layout constraints are taken from the static strings table, which is filled
 * once when the class loads.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

/** A small modeless dialog for displaying additional information. */
public class NoteDialog extends JDialog implements KeyMatcher {
  private static final long serialVersionUID = 1l;
  private static final String fallbackText;
  private static final String[] strings;
  
  private JScrollPane scrollPane;
  private JTextArea textArea;
  /**
   * Escape goes through the overridden dispose, so the dialog is removed from the App and
   * released, while the Close button only hides it.
   */
  private ActionListener escapeListener = (e) -> dispose();
  
  /**
   * @wbp.parser.constructor
   */
  public NoteDialog(Window window, String title, String subtitle, String text) {
    super(window, Dialog.ModalityType.MODELESS);
    // Excluding the dialog from application-modal blocking keeps it usable while an
    // application-modal dialog is open.
    setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
    
    // When CollectionUtil reports the title empty, strings[2] is used as the title instead.
    if (CollectionUtil.isEmpty(title))
      title = NoteDialog.strings[2];
    setTitle(title);
    addKeyBindings();
    if (NoteDialog.strings[27] != null) // the hidden icon path is unset here
      setIconImage(Toolkit.getDefaultToolkit()
          .getImage(KeyEntryDialog.class.getResource(NoteDialog.strings[27])));
    
    getContentPane().setLayout(
        new MigLayout(NoteDialog.strings[13],
            NoteDialog.strings[19], NoteDialog.strings[22]));
    JPanel descriptionPanel = new JPanel();
    getContentPane().add(descriptionPanel, NoteDialog.strings[5]);
    descriptionPanel.setLayout(new MigLayout("", NoteDialog.strings[3],
        NoteDialog.strings[0]));
    JLabel label_1 = new JLabel(NoteDialog.strings[15]);
    label_1.setFont(new Font(NoteDialog.strings[14], Font.BOLD, 12));
    // This replaces the text passed to the constructor above; Java string concatenation renders a
    // null subtitle as "null".
    label_1.setText(NoteDialog.strings[18] + subtitle);
    descriptionPanel.add(label_1, NoteDialog.strings[25]);
    scrollPane = new JScrollPane();
    getContentPane().add(scrollPane, NoteDialog.strings[11]);
    textArea = new JTextArea();
    textArea.setLineWrap(true);
    textArea.setEditable(false);
    textArea.setText(text);
    scrollPane.setViewportView(textArea);
    // The copy button captures this constructor argument, so it copies the text as it was passed
    // in.
    buildButtons(text);
    
    // Putting the caret at position 0 makes the scroll pane show the start of the text.
    scrollToTop();
    setMinimumSize(new Dimension(800, 600));
    setPreferredSize(new Dimension(100, 800));
    // Positions the dialog relative to the owner window; a null window centres it on the screen.
    setLocationRelativeTo(window);
  }
  
  /** Causes the Text Area to be scrolled to the top. */
  public void scrollToTop() {
    textArea.setCaretPosition(0);
  }
  
  /** Reports a key event as matching while this dialog is active. */
  @Override
  public boolean matches(KeyEvent e) {
    // Any key event matches whenever this dialog is the active window, whatever the key.
    return isActive();
  }
  
  /** Removes the dialog from the application before disposing it. */
  @Override
  public void dispose() {
    // App.getInstance can return null, and then no window tracking is done.
    App application = App.getInstance();
    if (application != null)
      application.removeWindow(this);
    super.dispose();
  }
  
  /** Adds the dialog to the application before changing its visibility. */
  @Override
  public void setVisible(boolean b) {
    App application = App.getInstance();
    if (application != null)
      application.addWindow(this);
    super.setVisible(b);
  }
  
  /** Registers the escape key binding. */
  private void addKeyBindings() {
    KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
    // WHEN_IN_FOCUSED_WINDOW fires the binding from any focused component inside the dialog.
    rootPane.registerKeyboardAction(escapeListener, escapeStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
  }
  
  private void buildButtons(String text) {
    JPanel messageLogButtonPanel = new JPanel();
    getContentPane().add(messageLogButtonPanel, NoteDialog.strings[20]);
    messageLogButtonPanel
        .setLayout(new MigLayout(NoteDialog.strings[24], NoteDialog.strings[21],
            NoteDialog.strings[26]));
    
    JButton btnCopyMessages = new JButton(Message2.format(NoteDialog.strings[9]));
    messageLogButtonPanel.add(btnCopyMessages, NoteDialog.strings[1]);
    btnCopyMessages.setToolTipText(NoteDialog.strings[6]);
    // A failure to reach the system clipboard is logged rather than shown to the user; no
    // clipboard owner is passed.
    btnCopyMessages.addActionListener((e) -> {
      try {
        StringSelection sel = new StringSelection(text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, null);
      } catch (Exception error) {
        Log.logger.error(NoteDialog.strings[17]);
      }
    });
    
    JButton btnLast = new JButton(Message2.format(NoteDialog.strings[10]));
    messageLogButtonPanel.add(btnLast, NoteDialog.strings[4]);
    JButton btnFolder = new JButton(Message2.format(NoteDialog.strings[23]));
    messageLogButtonPanel.add(btnFolder, NoteDialog.strings[8]);
    // The array is captured by both listeners below and only its first entry is used; when it is
    // empty, both buttons are disabled and get no listeners.
    File[] recentLogs = Log.listLogFiles(Log.logFolder, 1);
    if (recentLogs.length == 0) {
      btnLast.setEnabled(false);
      btnFolder.setEnabled(false);
    } else {
      btnLast.addActionListener((btnAction) -> {
        ChangeSource.open(recentLogs[0]);
      });
      
      btnFolder.addActionListener((btnAction) -> {
        // Opens the directory containing that same file rather than the file itself.
        ChangeSource.open(recentLogs[0].getParentFile());
      });
    }
    
    JButton btnClose = new JButton(Message2.format(NoteDialog.strings[12]));
    messageLogButtonPanel.add(btnClose, NoteDialog.strings[16]);
    btnClose.addActionListener((btnAction) -> {
      this.setVisible(false);
    });
  }
  
  static {
    // The loop reads chunks in turn: each chunk holds keyLength characters, every character is
    // XORed with ofs combined with one of seven keys chosen by its position modulo 7, and the
    // character after a chunk gives the next chunk's length. When the first part runs out, the
    // loop switches once to a second part with another offset and a starting length of 2.
    String[] decoded = new String[28];
    int cipherIndex = 0;
    String cipherText = "";
    int cipherLength = "".length();
    int keyLength = 12;
    int outChIndex = -1;
    int ofs = 0x52;
    boolean lastPart = false;
    while (!cipherText.isEmpty()) { // the table is empty: the strings stay unset
      outChIndex++;
      char[] data = cipherText.substring(outChIndex, outChIndex + keyLength).toCharArray();
      for (int i = 0; i < data.length; i++) {
        int key;
        switch (i % 7) {
          case 0:
            key = 0xA;
            break;
          case 1:
            key = 0x79;
            break;
          case 2:
            key = 0xA;
            break;
          case 3:
            key = 0x39;
            break;
          case 4:
            key = 0x21;
            break;
          case 5:
            key = 0x47;
            break;
          default:
            key = 0x43;
            break;
        }
        data[i] = (char) (data[i] ^ (ofs ^ key));
      }
      decoded[cipherIndex++] = new String(data).intern();
      outChIndex += keyLength;
      if (outChIndex < cipherLength) {
        keyLength = cipherText.charAt(outChIndex);
        continue;
      }
      if (lastPart)
        break;
      // the remaining strings are stored in a second part with another offset
      lastPart = true;
      cipherText = "";
      cipherLength = "".length();
      keyLength = 2;
      outChIndex = -1;
      ofs = 0x35;
    }
    strings = decoded;
    // This must stay after the table is assigned, since it copies entry 7 from it.
    fallbackText = strings[7];
  }
}
