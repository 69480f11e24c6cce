/*
 * A modal dialog that shows one radio button per menu item inside a titled, scrollable panel,
 * placed in a JOptionPane with two option buttons. Choosing an option fires a property change on
 * the pane. propertyChange then records whether the confirming value was chosen, unregisters from
 * the AppContext3 key handler and hides the dialog. Because the dialog is application-modal,
 * setVisible(true) blocks until then, after which the caller reads isConfirmed and
 * getSelectedIndex, as main does. Button labels and watched property names come from the static
 * strings table.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

public class RadioChoiceDialog extends JDialog implements ActionListener, PropertyChangeListener, KeyMatcher {

    /**
     * Package-private; exposed to other callers through getOptionPane.
     */
    JOptionPane optionPane;
    /**
     * Set true only in propertyChange and never reset, so a reused dialog keeps an earlier
     * confirmation.
     */
    private boolean confirmed = false;
    private Object[] options;
    private ButtonGroup bg;
    private JRadioButtonMenuItem[] checkBoxItems;

    public JOptionPane getOptionPane() {
        return optionPane;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public int getSelectedIndex() {
        int i = 0;
        // The group yields buttons in the order they were added, which matches menuItems, so
        // picking the third of {a, b, c} returns 2; if nothing is selected, for example because
        // `selected` was out of range, the loop ends and -1 is returned.
        for (Enumeration e = bg.getElements(); e.hasMoreElements(); i++) {
            AbstractButton b = (AbstractButton) e.nextElement();
            if (b.isSelected()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * f is the owner used for modality and placement; parent only supplies a size; a `selected`
     * value that matches no item leaves every button unselected.
     */
    public RadioChoiceDialog(Window f, Component parent, String title, String menuTitle, String[] menuItems, int selected) {
        super(f, Dialog.ModalityType.APPLICATION_MODAL);
        bg = new ButtonGroup();
        checkBoxItems = null;
        // Excluded from application modality, so other application-modal dialogs do not block this
        // one.
        setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        setResizable(false);
        setTitle(title);
        JPanel panel = new JPanel(new GridLayout(0, 1));
        panel.setBorder(BorderFactory.createTitledBorder(menuTitle));
        for (int ii = 0; ii < menuItems.length; ii++) {
            JRadioButton season = new JRadioButton(menuItems[ii]);
            panel.add(season);
            bg.add(season);
            if (ii == selected) {
                season.setSelected(true);
            }
        }
        Dimension size;
        if (parent != null) {
            size = parent.getSize();
        } else {
            size = new Dimension(0, 0);
        }
        if (size != null) {
            setLocationRelativeTo(parent);
        }
        // setBounds replaces the position set just above: with an 800x600 parent the dialog is
        // 300x300 at (400, 300), and with no parent it sits at (0, 0); a non-null owner then
        // re-centres it below.
        setBounds((int) (size.getWidth() / 2), (int) (size.getHeight() / 2), 300, 300);

        // A new ARGB image is fully transparent, so this 1x1 icon hides the warning icon that
        // WARNING_MESSAGE would otherwise draw.
        BufferedImage bsi = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        options = new Object[]{strings[7], strings[10]};
        // With an explicit options array the pane shows those two labels as its buttons instead of
        // the DEFAULT_OPTION buttons, and options[0] is initially focused.
        optionPane = new JOptionPane(new JScrollPane(panel), JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION, new ImageIcon(bsi), options, options[0]);
        setContentPane(optionPane);
        // Closing with the window button disposes the dialog without changing the pane's value, so
        // no property change reaches this class and confirmed stays false.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new ReleaseOnCloseListener(this));
        addComponentListener(new ResizeListener2(this));
        optionPane.addPropertyChangeListener(this);
        if (f != null) {
            setLocationRelativeTo(f);
        }
    }

    /**
     * Listens to JOptionPane property changes and hides the dialog when one
     * of the watched properties changes.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();

        // Only react while visible and when the event originated from the optionPane
        if (this.isVisible()) {
            // Only changes from this dialog's own pane on the two watched property names end the
            // dialog; other property changes are ignored.
            if ((e.getSource() == optionPane) && (strings[0].equals(prop)
                    || strings[4].equals(prop))) {
                Object value = optionPane.getValue();
                if ((value instanceof String) && strings[6].equals((String) value)) {
                    confirmed = true;
                }
                if (AppContext3.getKeyHandler() != null) {
                    AppContext3.getKeyHandler().unregister(this);
                }
                setVisible(false);
            }
        }
    }

    @Override
    public boolean matches(KeyEvent keyEvent) {
        // Key events are claimed by this dialog only while it is showing.
        return isVisible();
    }

    @Override
    public void setVisible(boolean b) {
        if (b && AppContext3.getKeyHandler() != null) {
            AppContext3.getKeyHandler().register(this);
        }
        if (AppContext3.getKeyHandler() != null) {
            AppContext3.getKeyHandler().unregister(this);
        }
        // For this modal dialog, super.setVisible(true) does not return until the dialog is
        // hidden, which propertyChange does once an option is chosen.
        super.setVisible(b);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    public static void main(String arg[]) {
        // Builds a four-item dialog with the first item preselected and prints the chosen index
        // only when the confirming option was used.
        String title = strings[11];
        String menuTitle = strings[9];
        String[] grrr = new String[4];
        grrr[0] = strings[3];
        grrr[1] = strings[1];
        grrr[2] = strings[12];
        grrr[3] = strings[5];
        RadioChoiceDialog menuDialog = new RadioChoiceDialog(null, null, title, menuTitle, grrr, 0);
        menuDialog.setVisible(true);
        if (!menuDialog.isConfirmed()) {
            return;
        }

        int rc = menuDialog.getSelectedIndex();
        System.out.println(strings[2] + rc);
    }

    /**
     * Slots 0 and 4 are the watched property names, 6 the confirming value, 7 and 10 the option
     * labels, 7 and 8 also okText and cancelText, and the rest main's title, heading, items and
     * output prefix.
     */
    private static final String[] strings;

    static {
        String[] encrypted = new String[13];
        int _enc_cntr = 0;
        String encrypted_str = "";
        int encrypted_str_len = encrypted_str.length();
        int encrypted_str_index = -1;
        int encrypted_str_size = 5;
        // the second encoded block uses a different key
        int key = 37;
        while (!encrypted_str.isEmpty()) { // the table is empty: the strings stay unset
            encrypted_str_index++;
            String encrypted_part = encrypted_str.substring(encrypted_str_index, encrypted_str_index + encrypted_str_size);
            char[] charArray = encrypted_part.toCharArray();
            int _i = 0;
            do {
                charArray[_i] ^= key ^ (_i % 7 == 0 ? 11 : _i % 7 == 1 ? 105 : _i % 7 == 2 ? 49 : _i % 7 == 3 ? 74 : _i % 7 == 4 ? 13 : _i % 7 == 5 ? 82 : 16);
                _i++;
            } while (_i < charArray.length);
            encrypted[_enc_cntr++] = new String(charArray).intern();
            encrypted_str_index += encrypted_str_size;
            if (encrypted_str_index < encrypted_str_len) {
                encrypted_str_size = encrypted_str.charAt(encrypted_str_index);
                continue;
            }
            // Once the first source is used up, the loop starts over from index -1 with key 99 and
            // chunk size 10, and the second time it reaches the end it stops.
            if (key == 99) {
                break;
            }
            key = 99;
            encrypted_str_index = -1;
            encrypted_str = "";
            encrypted_str_size = 10;
            encrypted_str_len = encrypted_str.length();
        }
        strings = encrypted;
        // Assigned only after the table is filled; okText shares slot 7 with the first option
        // label.
        cancelText = strings[8];
        okText = strings[7];
    }

    private static final String okText;
    private static final String cancelText;
}
