package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * Keeps the language dialog of the start in front: it has no owner window, so it comes back to the front when
 * it loses the focus while it is still shown.
 */
class WindowFocusHandler6 implements WindowFocusListener {
    private final SettingsDialog dialog;

    WindowFocusHandler6(SettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        // Gives the focus to the root pane whenever the dialog gains it.
        dialog.getRootPane().requestFocusInWindow();
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        // Comes back only while it is showing and the focus went to no window of this JVM, such as
        // another application.
        if (dialog.isShowing() && e.getOppositeWindow() == null) {
            dialog.toFront();
        }
    }
}
