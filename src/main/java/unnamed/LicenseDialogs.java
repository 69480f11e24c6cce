package unnamed;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The licence dialogs the licence code opens: the licence dialog itself, and the notice that no edition is licensed.
 */
public final class LicenseDialogs {
    private LicenseDialogs() {
    }

    /** Opens the licence dialog over the given component and waits until it is closed. */
    public static void show(Component parent, AppContext context) {
        // Without a screen no dialog can open, so the call only logs and returns.
        if (GraphicsEnvironment.isHeadless()) {
            Log.logger.warn("no screen: the licence dialog cannot be shown");
            return;
        }
        // The dialog belongs to the parent itself when it is a window, else to the window holding
        // it; a null parent gives a dialog with no owner.
        Window owner = parent == null ? null
                : parent instanceof Window w ? w : SwingUtilities.getWindowAncestor(parent);
        LicenseDialog dialog = new LicenseDialog(owner, context);
        // Modal, so setVisible blocks until the user closes the dialog.
        dialog.setModal(true);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }

    /** Tells the user, when the licence dialog closes, that no edition is licensed. */
    public static void showDialog(LicenseDialog dialog) {
        String text = BundledMessage.lookupOrDefault("licence.none");
        // A missing or empty bundled text falls back to the built-in message, which is always
        // logged; the warning box opens only with a screen.
        String message = text == null || text.isEmpty() ? "No licensed edition: the program cannot be used." : text;
        Log.logger.warn(message);
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(dialog, message, dialog.getTitle(), JOptionPane.WARNING_MESSAGE);
        }
    }
}
