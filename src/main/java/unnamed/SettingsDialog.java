/*
 * Provides a modal utility dialog for choosing the interface language, with a remember checkbox
 * and an OK button. Picking an entry in the combo box applies that locale at once to
 * BundledMessage and UnitSettings, then relabels the dialog in the new language. OK saves the
 * language through the host's AppContext and refreshes the host's main view. Cancelling, via
 * Escape or the close listeners, restores the locale the dialog was opened with. The ready flag
 * keeps the combo listener idle until construction has finished, and saved tells the caller which
 * way the dialog was closed.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class SettingsDialog extends JDialog {
    private static final long serialVersionUID = 2689925427179519182L;
    private JDialog dialog;
    ActionListener cancelAction = e -> onCancel();
    JFrame ownerFrame;
    AppContext5 host;
    private AppContext preferences;
    private ChoiceComboBox localeBox;
    /**
     * This stays false during construction, so combo events fired while the dialog is being built
     * do not change the locale.
     */
    private boolean ready = false;
    private JButton okButton;
    /**
     * When set, cancelling asks for confirmation before the locale is reverted.
     */
    boolean dirty = false;
    private JCheckBox rememberBox;
    private String initialLocale = "";
    public String locale = "";
    public boolean saved = false;

    /**
     * When both are given, frame takes precedence over the host's frame as owner, and it must then
     * be a JFrame because it is cast. name becomes the locale restored on cancel.
     */
    public SettingsDialog(AppContext5 host, Frame frame, String name) {
        super(frame, Dialog.ModalityType.APPLICATION_MODAL);
        String[] $ = strings;

        setType(Window.Type.UTILITY);
        setResizable(false);
        dialog = this;
        setSize(278, 175);
        this.host = host;
        if (this.host != null)
            ownerFrame = this.host.getFrame();
        if (frame != null)
            ownerFrame = (JFrame) frame;
        this.initialLocale = name;
        this.locale = initialLocale;

        addWindowListener(new CloseTriggerListener(this));
        addComponentListener(new DialogComponentListener2(this));
        addWindowFocusListener(new WindowFocusHandler6(this));

        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW makes Escape cancel from whichever component has focus.
        getRootPane().registerKeyboardAction(cancelAction, escapeKeyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (this.host != null)
            preferences = this.host.getAppContext();
        String text = strings[10];
            setTitle(BundledMessage.lookupOrDefault(text));
        MigLayout layout = new MigLayout("", $[4], $[14]);
        getContentPane().setLayout(layout);
        localeBox = new ChoiceComboBox();
        localeBox.addActionListener(e -> {
            if (ready) {
                // Each combo entry is a String array whose element 2 is the locale code. Once
                // applied, refreshTexts reloads the labels in that language.
                this.locale = ((String[]) localeBox.getSelectedItem())[2];
                Locale loc = new Locale(this.locale);
                BundledMessage.applyLocale(loc);
                UnitSettings.setLocales(loc);
                refreshTexts();
            }
        });
        getContentPane().add(localeBox, $[12]);
        String text2 = strings[2];
            rememberBox = new JCheckBox(BundledMessage.lookupOrDefault(text2));
        getContentPane().add(rememberBox, $[16]);
        rememberBox.setSelected(true);
        String text3 = strings[5];
        okButton = new JButton(BundledMessage.lookupOrDefault(text3));
        getContentPane().add(okButton, $[11]);
        okButton.addActionListener(e -> saveAndClose());
        okButton.setIcon(IconLoader.load($[7], $[6], 12));
        okButton.setActionCommand($[13]);
        Border border = okButton.getBorder();
        EmptyBorder emptyBorder = new EmptyBorder(2, 20, 2, 20);
        okButton.setBorder(emptyBorder);
        // The button keeps its original border on the outside and gains 2 pixels of vertical and
        // 20 pixels of horizontal padding inside it.
        CompoundBorder border2 = new CompoundBorder(border, emptyBorder);
        okButton.setBorder(border2);

        // Pressing Enter anywhere in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);
        ready = true;
    }
    
    /**
     * The labels are looked up again so that they follow the locale just applied to
     * BundledMessage.
     */
    private void refreshTexts() {
        String[] $ = strings;
        dialog.setTitle(BundledMessage.lookupOrDefault($[8]));
        rememberBox.setText(BundledMessage.lookupOrDefault($[9]));
        okButton.setText(BundledMessage.lookupOrDefault($[1]));
    }

    /**
     * The language is saved only when the host supplied an AppContext. saved is set either way, so
     * the caller sees the dialog as confirmed.
     */
    private void saveAndClose() {
        afterClose();
        if (preferences != null) {
            AppContext.setLanguage(locale);
            preferences.save();
        }
        dirty = false;
        saved = true;
        setVisible(false);
        if (host != null)
            host.getMainView().refresh();
    }
    final void onCancel() {
        // The initial 0 equals JOptionPane.YES_OPTION, so when nothing is dirty the revert below
        // runs without a prompt. OK in the confirmation returns 0 and also reverts. Cancel returns
        // 2, which keeps the dialog open. Closing the confirmation returns -1, which matches
        // neither branch.
        int dialogResult = 0;
        if (dirty) {
            String text = strings[3];
                text = BundledMessage.lookupOrDefault(text);
            String text2 = strings[15];
                dialogResult = JOptionPane.showConfirmDialog(dialog, text, BundledMessage.lookupOrDefault(text2), JOptionPane.OK_CANCEL_OPTION);
        }
        if (dialogResult == JOptionPane.CANCEL_OPTION) {
            setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        }
        if (dialogResult == JOptionPane.YES_OPTION) {
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            dirty = false;
            // The live locale changes made from the combo box are undone by applying the initial
            // locale again.
            this.locale = initialLocale;
            Locale loc = new Locale(initialLocale);
            BundledMessage.applyLocale(loc);
            UnitSettings.setLocale(loc);
            saved = false;
            setVisible(false);
            if (host != null)
                host.getMainView().refresh();
        }
    }

    private void afterClose() {
    }

    final void applyInitialLocale() {
        // With no initial locale given, a fixed entry from the string table is used instead and
        // selected in the combo box.
        if (initialLocale.equals("")) {
            initialLocale = strings[0];
        }
        localeBox.selectByCode(initialLocale);
    }

    private static final String[] strings;

    // decodes the string table used by this dialog
    static {
        // The same chunked XOR scheme as in ItemListDialog is used here, with seven different
        // masks and a different key and starting length for each of the two blocks.
        String[] decoded = new String[17];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 2;
        int key = 48;
        boolean lastPart = false;
        int pos = -1;
        while (!data.isEmpty()) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 16;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 82;
                        break;
                    case 4:
                        mask = 31;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 99;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // The character after each chunk gives the length of the next chunk; the pos++ at the
            // top of the loop skips it.
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            // the second block is decoded with another key
            data = "";
            dataLength = data.length();
            chunkLength = 27;
            key = 126;
            lastPart = true;
            pos = -1;
        }
        strings = decoded;
    }

}
