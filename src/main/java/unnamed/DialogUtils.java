package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Non-instantiable helper methods used to place widgets in the application window.
 *
 */
public class DialogUtils {

    private DialogUtils() {
    }

    /**
	 * Set the undecorated property of the frame
	 * @param f	The frame
	 * @param c	The undecorated property (which defines whether the frame has window borders or not)
	 * @return the undecorated property
	 */
    public static boolean setUndecoratedSafely(@NotNull JFrame f, boolean c) {
        final boolean o = f.isDisplayable();
        if (o) f.dispose();
        if (c) f.setExtendedState(JFrame.MAXIMIZED_BOTH);
        f.setUndecorated(c);
        if (o) f.setVisible(true);
        return c;
    }

    /**
	 * Sets the visibility of the main menu
	 * @param f The top level JFrame
	 * @param v A boolean value
	 */
    public static void setMenuBarVisible(JFrame f, boolean v) {
        final JMenuBar bar = f.getJMenuBar();
        if (bar != null) bar.setVisible(v);
    }

    /**
	 * Tests whether the specified JFrame is undecorated
	 * @param f The top level JFrame
	 * @return true, if undecorated; false if the frame is null
	 */
    public static boolean isUndecorated(@Nullable JFrame f) {
        return f == null ? false : f.isUndecorated();
    }

    /**
	 * Lets the user choose one of the documents of the current library (a target to move items into)
	 * @param parent	The component the dialog is shown over
	 * @param title		The title of the dialog
	 * @return			the chosen document, or null when the user cancels or there is none
	 */
    public static Document3 pickDocument(Component parent, String title) {
        final Library library = Session.getCurrent().getLibrary();
        if (library == null || library.getRoot() == null) return null;
        final List<Document3> documents = new ArrayList<>();
        library.getRoot().visit(documents::add);
        final JComboBox<Document3> choice = new JComboBox<>(documents.toArray(new Document3[0]));
        choice.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                return super.getListCellRendererComponent(list, value instanceof Document3 d ? d.getName() : value, index, selected, focus);
            }
        });
        final int answer = JOptionPane.showConfirmDialog(parent, choice, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        return answer == JOptionPane.OK_OPTION ? (Document3) choice.getSelectedItem() : null;
    }

    private static final String[] STRINGS;

    static {
        final String[] strings = new String[5];
        final int count = unpack("", '\u0019', 54, strings, 0);
        unpack("", '\b', 40, strings, count);
        STRINGS = strings;
    }

    /**
	 * Show a window allowing the user to define the name of a new shape
	 * @param namedl 	The name text field
	 * @param loc		The position for the window
	 * @return 			the new shape
	 */
    public static Document3 promptForText(JTextField namedl, Point loc) {
        final Document3[] A = { null };
        final String s = STRINGS[3];
        namedl.setText(s);
        final JDialog m;
        final JButton go = new JButton(String.format(STRINGS[2], Messages.format(STRINGS[4])));
        final TextFieldPanel p = new TextFieldPanel(namedl);
        p.add(new JLabel(Messages.format(STRINGS[0])));
        p.add(namedl);
        p.add(go);
        m = new JOptionPane(p, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[0], null).createDialog(Messages.format(STRINGS[1]));
        go.addActionListener(u -> {
            final Library session = Session.getCurrent().getLibrary();
            final String text = namedl.getText();
            final Document3 srcp = Session.getCurrentDocument();
            A[0] = (srcp != null ? srcp.getRepository() : Session.getCampaignProjectSettings()).createEntry(text, 0, srcp != null ? srcp.getId() : 0L, null).getDocument();
            session.open(A[0], false);
            m.dispose();
        });
        m.setLocation(loc);
        m.setVisible(true);
        return A[0];
    }

    /**
	 * Decodes a packed string table into out, starting at count. Every segment
	 * after the first is preceded by a character holding its length.
	 * @return the new count
	 */
    private static int unpack(final String packed, final int firstLength, final int key, final String[] out, int count) {
        int length = firstLength;
        int pos = 0;
        if (packed.isEmpty()) return count; // the table is empty: the strings stay unset
        while (true) {
            out[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) return count;
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static String decode(final String s, final int key) {
        final char[] c = s.toCharArray();
        int i = 0;
        do {
            final int k;
            switch (i % 7) {
                case 0:
                    k = 42;
                    break;
                case 1:
                    k = 23;
                    break;
                case 2:
                    k = 124;
                    break;
                case 3:
                    k = 23;
                    break;
                case 4:
                    k = 11;
                    break;
                case 5:
                    k = 10;
                    break;
                default:
                    k = 26;
                    break;
            }
            c[i] = (char) (c[i] ^ (key ^ k));
            i++;
        } while (i < c.length);
        return new String(c).intern();
    }
}
