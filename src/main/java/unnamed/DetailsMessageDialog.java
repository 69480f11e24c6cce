/*
 * Builds a modal dialog that shows a read-only message, two buttons and a hidden scrollable
 * details area that one of the buttons toggles. The constructor binds Escape and Enter to hide the
 * dialog. The toggle flips the visibility of the details scroll pane, changes the minimum size and
 * re-packs. The details text is kept in a field so scrollToTop and saveToFile can still reach it
 * after construction; saveToFile appends that text to a file named from a caller-supplied prefix
 * and the current time. Button labels, layout constraints and the date pattern all come from a
 * static string table filled in the class initializer.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * A MessageDialog that shows a details button which shows a message details area. <br>
 * The Dialog is resizable and the caret is also scrolled to the top.
 */
public class DetailsMessageDialog extends JDialog {

    /**
     * INITIAL_SIZE and COLLAPSED_SIZE hold the same values, so collapsing the details puts the
     * minimum size back to the one set at construction.
     */
    public static final Dimension INITIAL_SIZE = new Dimension(350, 100);
    public static final Dimension EXPANDED_SIZE = new Dimension(350, 250);
    public static final Dimension COLLAPSED_SIZE = new Dimension(350, 100);
    /**
     * Applied only on expand; collapsing leaves this maximum in place.
     */
    public static final Dimension MAX_SIZE = new Dimension(800, 600);
    /**
     * Smaller than both minimum sizes, so when pack() runs after a toggle the window's current
     * minimum size decides the final size.
     */
    public static final Dimension PREFERRED_SIZE = new Dimension(350, 80);


    /**
     * Its visibility is the only expanded/collapsed state the toggle reads.
     */
    private JScrollPane detailsScroll;
    private JTextArea detailsArea;
    /**
     * Hides the dialog without disposing it; bound to Escape in the constructor.
     */
    ActionListener closeListener;

    /**
     * Filled once by the static initializer below and read by index throughout the class.
     */
    private static final String[] STRINGS;

    // decodes the string table of this class, stored in two length-prefixed parts
    static {
        // Each entry is a run of characters whose length comes from the char after the previous
        // run. When the first data string runs out, the walk restarts on a second one with a new
        // key base. Running out a second time ends the loop.
        String[] decoded = new String[13];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 5;
        int position = -1;
        int keyBase = 6;
        boolean secondPart = false;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            // ++position steps past the length char. Starting from -1 it reads substring(0, 5),
            // then position becomes 5, charAt(5) gives the next length, and the next run starts at
            // 6.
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
            partLength = 2;
            position = -1;
            keyBase = 35;
            secondPart = true;
        }
        STRINGS = decoded;
    }

    /**
     * XORs the char at index i with keyBase XOR a key taken from a fixed cycle of seven values by
     * i mod 7, so index 7 reuses the key of index 0. The result is interned.
     */
    private static String decode(String part, int keyBase) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 59;
                    break;
                case 4:
                    key = 106;
                    break;
                case 5:
                    key = 111;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (keyBase ^ key));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }


    /**
     * Application-modal, so setVisible(true) blocks input to the application's other windows until
     * the dialog is hidden. A null msg or details shows as empty text.
     */
    public DetailsMessageDialog(String title, String msg, String details, Window parent) {
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        if (parent != null) setLocationRelativeTo(parent);

        // Escape only hides the dialog, so the same instance can be shown again.
        var stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

        closeListener = (e) -> {
            this.setVisible(false);
        };

        // WHEN_IN_FOCUSED_WINDOW makes the key fire whichever child holds focus.
        rootPane.registerKeyboardAction(closeListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

        setMinimumSize(INITIAL_SIZE);

        setTitle(title);

        // init msg area
        JTextArea msgArea = new JTextArea();
        msgArea.setEditable(false);
        if (msg != null) {
            msgArea.setText(msg);
        } else {
            msgArea.setText("");
        }

        JButton closeBtn = new JButton(STRINGS[11]);
        JButton expandToggle = new JButton(STRINGS[4]);

        JPanel closeBtnBar = new JPanel();
        closeBtnBar.add(closeBtn);
        closeBtnBar.add(expandToggle);

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        // These table entries serve as BorderLayout constraints, so the region each part lands in
        // depends on the table.
        contentPanel.add(msgArea, STRINGS[0]);
        contentPanel.add(closeBtnBar, STRINGS[2]);
        getContentPane().add(contentPanel, STRINGS[5]);

        // init details area
        detailsScroll = new JScrollPane();
        getContentPane().add(detailsScroll, STRINGS[12]);

        detailsArea = new JTextArea();
        detailsArea.setEditable(false);

        if (details != null) {
            detailsArea.setText(details);
        } else {
            detailsArea.setText("");
        }

        detailsScroll.setViewportView(detailsArea);
        // Starts collapsed; only the toggle handler changes this.
        detailsScroll.setVisible(false);


        closeBtn.addActionListener(e -> this.setVisible(false));
        // Enter clicks the close button, so it runs the same listener as a mouse press.
        closeBtnBar.registerKeyboardAction(e -> closeBtn.doClick(), javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);


        // Branches on the scroll pane's current visibility. Expanding sets both the minimum and
        // maximum size, while collapsing only lowers the minimum. revalidate and repaint refresh
        // the layout before pack resizes the window.
        expandToggle.addActionListener((e) -> {
            if (detailsScroll.isVisible()) {
                detailsScroll.setVisible(false);
                expandToggle.setText(STRINGS[6]);
                this.setMinimumSize(COLLAPSED_SIZE);
            } else {
                detailsScroll.setVisible(true);
                expandToggle.setText(STRINGS[1]);
                this.setMinimumSize(EXPANDED_SIZE);
                this.setMaximumSize(MAX_SIZE);
            }
            this.setPreferredSize(PREFERRED_SIZE);
            revalidate();
            repaint();
            pack();
        });

        // Caret at offset 0 makes the scroll pane open on the first line of the details.
        scrollToTop();
    }

    public void scrollToTop() {
        detailsArea.setCaretPosition(0);
    }


    /**
     * Writes beside the data path reported by SystemInfo, in its parent directory. The name is
     * namePart, then the formatted time, then the default file type extension. FileWriter opens in
     * append mode, so saving twice with the same name adds to the file. An IOException is logged
     * twice, first its message and then its description, and is not rethrown.
     */
    public void saveToFile(String namePart) {
        var _path = SystemInfo.getInstance().getDataPath().getParent();
        var date = new Date();
        var dateStr = new SimpleDateFormat(STRINGS[10]).format(date);
        var filename = namePart + "" + dateStr.replace("", "").replace("", "") + FileType.DEFAULT.getExtension();
        try (var out = new PrintWriter(new FileWriter(_path.resolve(filename).toFile(), true))) {
            out.println(detailsArea.getText());
            out.flush();

        } catch (IOException e) {

            Log.logger.error(STRINGS[7] + e.getMessage());
            Log.logger.error(Log.describe(e));
        }
    }

    public static void main(String[] args) {
        String details = STRINGS[3];
        // With a null parent the dialog is not positioned relative to any window; setVisible
        // blocks here until it is hidden.
        DetailsMessageDialog test = new DetailsMessageDialog(STRINGS[8], STRINGS[9], details, null);
        test.setVisible(true);

    }

}
