/*
 * Forwards the window's focus changes to the App singleton, and does nothing while none exists.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * Tells the application whether its main window has the focus.
 */
class FocusListener2 implements WindowFocusListener {
    private final BaseWindow window;

    FocusListener2(BaseWindow window) {
        this.window = window;
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        App app = App.getInstance();
        if (app != null) {
            app.onFocusGained();
        }
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        App app = App.getInstance();
        // A null opposite window means focus went outside this program, so moving between its own
        // windows is no loss.
        if (app != null && e.getOppositeWindow() == null) {
            app.onFocusLost();
        }
    }
}
