package unnamed;

import java.awt.Window;

/**
 * Which window of a session has the focus: the session's windows report when they gain and lose it, so that
 * keyboard shortcuts and commands go to the window the user works in.
 */
public class ChoiceContext {
    private Window focused;
    private Window last;

    /** A window of the session gained the focus. */
    public synchronized void windowFocused(Window window) {
        focused = window;
        // last is not cleared on focus loss, so it stays set once any window has had the focus.
        last = window;
    }

    /** A window of the session lost the focus. */
    public synchronized void windowUnfocused(Window window) {
        // Only the window that holds the focus can clear it. A late loss reported by an older
        // window leaves the newer focus in place.
        if (focused == window) {
            focused = null;
        }
    }

    /** @return the window that has the focus now, null when none of the session's windows has it */
    public synchronized Window getFocusedWindow() {
        return focused;
    }

    /** @return the window that had the focus last */
    public synchronized Window getLastFocusedWindow() {
        return last;
    }
}
