package debug;

import unnamed.MainFrame;

/** Whether the program runs in debug mode (the main window's debug switch). */
public final class DebugMode {

    private DebugMode() {
    }

    public static boolean isEnabled() {
        // The main window is asked on each call, so a change of its switch is seen at once.
        return MainFrame.isDebugMode();
    }
}
