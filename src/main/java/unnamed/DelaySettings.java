package unnamed;

/** The delay, in milliseconds, before a tooltip shows; kept in the render settings file. */
public final class DelaySettings {
    private DelaySettings() {
    }

    public static void setDelay(int milliseconds) {
        // This applies to every tooltip of the application, since the manager is shared.
        javax.swing.ToolTipManager.sharedInstance().setInitialDelay(milliseconds);
    }
}
