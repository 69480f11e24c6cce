/*
 * Serves as a base for modal, non-resizable dialogs whose content is a JOptionPane offering two
 * options built from a static table. Subclasses supply the body through fillPanel, which
 * initContent calls before wrapping the panel in the option pane, attaching listeners and centring
 * on the owner. When the option pane reports a value change, propertyChange records whether the
 * chosen option's pattern equals okLabel, then unregisters and hides. setVisible keeps AppContext3
 * registration in step with visibility. The key matcher claims events only while visible, and the
 * EvalContext methods report no entries and an UNKNOWN edit mode.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class OptionPaneDialog extends JDialog implements ActionListener, PropertyChangeListener, KeyMatcher, EvalContext {

    protected JOptionPane optionPane;
    /**
     * Set true only in propertyChange; nothing here resets it to false.
     */
    protected boolean accepted = false;

    public JOptionPane getOptionPane() {
        return optionPane;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public abstract boolean isDismissable();


    protected final static String okLabel;
    /**
     * Both are assigned at the end of the static initializer; options[0] is passed to the option
     * pane as its initial value.
     */
    protected final static Message2[] options;

    private static final String[] STRINGS;

    // decodes the string table of this class, stored in two length-prefixed parts
    static {
        // Six slots, walked the same way as in DetailsMessageDialog. The first part starts with a
        // run length of 11 and key base 105, the second with 5 and 119.
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 11;
        int position = -1;
        int keyBase = 105;
        boolean secondPart = false;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            String part = data.substring(++position, position + partLength);
            decoded[count++] = decode(part, keyBase);
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 5;
            position = -1;
            keyBase = 119;
            secondPart = true;
        }
        STRINGS = decoded;
        okLabel = STRINGS[2];
        options = new Message2[]{ new Message2(STRINGS[5]), new Message2(STRINGS[0]) };
    }

    /**
     * Same XOR walk as in DetailsMessageDialog, but with a different seven-value key cycle chosen
     * by index mod 7.
     */
    private static String decode(String part, int keyBase) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 94;
                    break;
                case 4:
                    key = 118;
                    break;
                case 5:
                    key = 91;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (keyBase ^ key));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }


    public OptionPaneDialog(JFrame parent, Message2 title) {
        super(parent, true);
        // APPLICATION_EXCLUDE keeps this dialog from being blocked by other application-modal
        // dialogs.
        setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        setResizable(false);
        setTitle(title.toString());
    }

    /**
     * optionPane stays null until this runs, and getOptionPane returns it as is.
     */
    public void initContent(Component comp) {
        JPanel panel = new JPanel();
        fillPanel(comp, panel);

        // A new TYPE_INT_ARGB image starts fully transparent, so the 1x1 icon takes the place of
        // the standard warning icon without showing anything.
        final BufferedImage bufferedImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        ImageIcon icon = new ImageIcon(bufferedImage);


        // Because a custom options array is given, its entries become the buttons in place of
        // those DEFAULT_OPTION would supply.
        optionPane = new JOptionPane(panel,
                JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION,
                icon, options, options[0]);

        setContentPane(optionPane);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        addWindowListener(new UnregisterGaugeListener(this));
        addComponentListener(new ComponentVisibilityHandler(this));
        optionPane.addPropertyChangeListener(this);

        if (getOwner() != null) {
            setLocationRelativeTo(getOwner());
        }
    }

    protected abstract void fillPanel(Component comp, JPanel panel);

    @Override
    public void actionPerformed(ActionEvent e) {
    }


    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Acts only while visible, only on events from this dialog's own option pane, and only for
        // one of two property names from the table.
        String prop = e.getPropertyName();

        if (isVisible()
                && e.getSource() == optionPane
                && (STRINGS[4].equals(prop)
                || STRINGS[3].equals(prop))) {

            // Compared by pattern rather than identity; any other value, including one that is not
            // a Message2, leaves accepted unchanged.
            if(optionPane.getValue() instanceof Message2 dg){
                if(okLabel.equals(dg.getPattern())){
                    accepted = true;
                }
            }
            // setVisible(false) below unregisters again, so unregister runs twice on this path.
            AppContext3.getContext().unregister(this);
            setVisible(false);
        }
    }

    @Override
    public boolean matches(KeyEvent event) {
        // Claims every key event while the dialog is visible, whatever the key.
        return isVisible();
    }

    @Override
    public void setVisible(boolean b) {
        if (b) {
            // Registration comes before super.setVisible because a modal super.setVisible(true)
            // blocks until the dialog is hidden.
            AppContext3.getContext().register(this);
        } else {
            AppContext3.getContext().unregister(this);
        }

        super.setVisible(b);
    }

    @Override
    public Stream<PropertyKey> streamEntries() {
        // Always empty, so this context exposes no keys.
        return Stream.of();
    }

    @Override
    public EditMode resolve(PropertyKey propertyKey, Object groupId) {
        // UNKNOWN for any key and group id.
        return EditMode.UNKNOWN;
    }

    @Override
    public String getTitleText() {
        return STRINGS[1];
    }
}
