package unnamed;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * The system clipboard: text, and values of the program (copied and pasted within it, with their text for
 * other programs).
 */
final class ClipboardAccess {
    /** Flavor of values of the program. */
    static final DataFlavor FORMAT_FLAVOR = new DataFlavor(Object.class, "value");

    /**
     * Losing clipboard ownership needs no action, so the callback does nothing.
     */
    private static final ClipboardOwner NO_OWNER = (clipboard, contents) -> { };

    private ClipboardAccess() {
    }

    private static Clipboard clipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    /** Puts a text on the clipboard. */
    static void copy(String text) {
        // null is put as empty text, so a paste never gets null.
        clipboard().setContents(new StringSelection(text == null ? "" : text), NO_OWNER);
    }

    /** Puts a value (a point of a table row, ...) on the clipboard, as the value and as its text (see {@link #write}). */
    static void copy(Object value) {
        write(value);
    }

    /** Puts a value on the clipboard, as the value and as its text. */
    static void write(Object value) {
        // The text is fixed at copy time. The value flavor hands out the object itself, so later
        // changes to it show only there.
        String text = String.valueOf(value);
        clipboard().setContents(new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                // The program's flavor comes first, so pastes within the program can find the
                // value before the text.
                return new DataFlavor[] {FORMAT_FLAVOR, DataFlavor.stringFlavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return FORMAT_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (FORMAT_FLAVOR.equals(flavor)) {
                    return value;
                }
                if (DataFlavor.stringFlavor.equals(flavor)) {
                    return text;
                }
                // Flavors not listed above are refused.
                throw new UnsupportedFlavorException(flavor);
            }
        }, NO_OWNER);
    }

    /** @return whether the clipboard holds data of the flavor */
    static boolean has(DataFlavor flavor) {
        try {
            return clipboard().isDataFlavorAvailable(flavor);
        } catch (IllegalStateException | HeadlessException e) {
            return false;
        }
    }

    /** @return the clipboard's data of the flavor, null when it holds none */
    static Object read(DataFlavor flavor) {
        try {
            // Checking first gives null for a missing flavor. If the contents change between the
            // two calls, the catch turns the failure into null.
            return has(flavor) ? clipboard().getData(flavor) : null;
        } catch (UnsupportedFlavorException | IOException | IllegalStateException | HeadlessException e) {
            Log.logger.debug("clipboard: " + e.getMessage());
            return null;
        }
    }
}
