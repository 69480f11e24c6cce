package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Path;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The sharing dialog of a document: the kinds of file it can be shared as (those not licensed greyed out).
 * Also tells where a file was saved, offering to open its folder.
 */
public class Dialog2 extends JDialog {
    private static final long serialVersionUID = 1L;

    private final JList<FileTypeSource> typeList;

    public Dialog2(Window owner, Archive archive) {
        // A null archive gives an empty title.
        super(owner, archive == null ? "" : archive.getName(), ModalityType.APPLICATION_MODAL);
        typeList = new JList<>(new FileTypeSource[] {FileTypeSource.DEFAULT, FileTypeSource.at});
        typeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        typeList.setCellRenderer(new StyledListCellRenderer(this));
        // The first kind is selected from the start, so getSelectedType returns null only once the
        // user clears the selection.
        typeList.setSelectedIndex(0);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton close = new JButton(UIText.close());
        close.addActionListener(e -> dispose());
        buttons.add(close);
        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JScrollPane(typeList), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // Closing the window disposes it; the list, and so the chosen kind, can still be read
        // afterwards.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
    }

    /** The kind of file chosen to share as. */
    public FileTypeSource getSelectedType() {
        return typeList.getSelectedValue();
    }

    /**
     * Tells the user where a file was saved.
     * @param offerOpen whether to offer to open the file's folder
     */
    public static void show(Path file, boolean offerOpen, String message, Component parent) {
        // A null or empty message leaves only the path; the message "Saved" with file out/a.txt
        // gives two lines, "Saved" then the path.
        String text = (message == null || message.isEmpty() ? "" : message + "\n") + file;
        // Without desktop support the folder can't be opened, so only a plain message is shown.
        if (!offerOpen || !Desktop.isDesktopSupported()) {
            JOptionPane.showMessageDialog(parent, new JLabel(text));
            return;
        }
        int answer = JOptionPane.showConfirmDialog(parent, text, "", JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE);
        if (answer == JOptionPane.YES_OPTION) {
            try {
                // The path is made absolute first, so a bare file name such as a.txt still has a
                // parent folder.
                Desktop.getDesktop().open(file.toAbsolutePath().getParent().toFile());
            } catch (IOException | RuntimeException e) {
                Log.logger.warn("cannot open " + file.getParent() + ": " + e.getMessage());
            }
        }
    }

    /** Texts of the dialog in the user's language. */
    private static final class UIText {
        static String close() {
            String text = BundledMessage.lookupOrDefault("close");
            // Falls back to English when the bundle has no text for the key.
            return text == null ? "Close" : text;
        }
    }
}
