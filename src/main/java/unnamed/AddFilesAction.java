/*
 * Lets the user pick several files through a chooser limited to the shared document filter, and on
 * approval adds each file's absolute path to the owner's session and then shows the owner. The
 * dialog title and approve-button text come from the message table, formatted with no arguments.
 * For each file added, a message is wrapped and detached on the BlinkingMenuButton singleton. The
 * chooser is anchored on parent, while results go to owner.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class AddFilesAction extends AbstractAction {
    /**
     * Receives the chosen paths through its session and is made visible after a successful pick.
     */
    final AppContext2 owner;

    /**
     * The component the chooser dialog is shown over; it receives no results.
     */
    private final AppContext2 parent;
    private static final String[] MESSAGES;

    // Decodes the message table.
    static {
        var strings = new String[3];
        var count = 0;
        var encoded = "";
        var encodedLength = encoded.length();
        var partLength = '\u0017';
        var pos = -1;
        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            var chars = encoded.substring(pos, pos + partLength).toCharArray();
            for (var i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (0b01010000 ^ switch (i % 7) {
                    case 0 -> 9;
                    case 1 -> 69;
                    case 2 -> 5;
                    case 3 -> 106;
                    case 4 -> 74;
                    case 5 -> 71;
                    default -> 109;
                }));
            }
            strings[count++] = new String(chars).intern();
            pos += partLength;
            if (pos >= encodedLength) {
                break;
            }
            partLength = encoded.charAt(pos);
        }
        MESSAGES = strings;
    }

    AddFilesAction(AppContext2 appContext2, String addFiles, AppContext2 that) {
        super(addFiles);
        owner = appContext2;
        parent = that;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        var chooser = new CustomFileChooser();
        var flags = FlagRegistry.getFlags();
        chooser.setDialogTitle(Message2.format(MESSAGES[2], new Object[0]));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Because the accept-all filter is off, the document filter registered below is the only
        // one the user can choose.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setMultiSelectionEnabled(true);

        chooser.addChoosableFileFilter(AppContext2.documentFilter);
        // The filter is both added and selected, so the dialog opens with it active rather than
        // with no filter.
        chooser.setFileFilter(AppContext2.documentFilter);
        final int returnVal = chooser.showDialog(parent, Message2.format(MESSAGES[1], new Object[0]));
        // Cancel or an error returns without touching the session or the owner's visibility.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            final File[] selectedFiles = chooser.getSelectedFiles();
            var index = 0;
            // With flags set, the first file of a non-empty selection is taken before the loop's bounds check.
            var takeFirst = flags != null && selectedFiles.length > 0;
            while (takeFirst || index < selectedFiles.length) {
                takeFirst = false;
                final File selected = selectedFiles[index];
                // The absolute path is passed, so a relative File is resolved against the working
                // directory before it reaches the session.
                owner.session.addFile(selected.getAbsolutePath());
                var button = BlinkingMenuButton.getInstance();
                button.detach(button.wrap(MESSAGES[0]));
                index++;
            }
            // Runs once after all files have been added, and only on approval.
            owner.setVisible(true);
        }
    }
}
