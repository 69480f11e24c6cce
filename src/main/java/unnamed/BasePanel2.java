package unnamed;

import javax.swing.JPanel;

/**
 * Base of the program's tool bars and option panels: a panel of buttons of one size, built for a controller.
 * Subclasses build their buttons in {@link #initialize()}, {@link #init()} or {@link #buildButtons()} and show or
 * hide them in {@link #updateButtonVisibility()}.
 */
public class BasePanel2 extends JPanel {
    private static final long serialVersionUID = 1L;
    /** Button edge for a size step of 0; each step adds this much again. */
    private static final int BASE_SIZE = 24;

    private final AppContext5 context;
    private final int sizeStep;
    private boolean ready;

    public BasePanel2(AppContext5 context, int sizeStep) {
        this.context = context;
        this.sizeStep = Math.max(0, sizeStep);
    }

    /** The variant of the button icons: touch-screen icons when that feature is on. */
    public static String getVariant() {
        return Feature2.TOUCH_SCREEN.isEnabled() ? "touch" : "default";
    }

    /** The status line of the program, to put back after a panel changed it. */
    public static String getStatusText() {
        String text = BundledMessage.lookupOrDefault("status.ready");
        return text == null ? "" : text;
    }

    public AppContext5 getContext() {
        return context;
    }

    /** The edge of the panel's buttons, in pixels. */
    public int getButtonSize() {
        return BASE_SIZE + BASE_SIZE / 3 * sizeStep;
    }

    /** The size of the icons on the buttons. */
    public Integer getIconSize() {
        return getButtonSize() - 8;
    }

    /** The program's windows context, which tells whether the advanced mode is on. */
    public AppContext3 getEditor() {
        return AppContext3.getInstance();
    }

    /** Whether the panel's controls may not change anything (the installation is locked). */
    public boolean isReadOnly() {
        return context == null || context.getSettings() == null ? false : App2.a(App2::isLocked, false);
    }

    /** Whether the buttons were built. */
    public boolean buttonsReady() {
        return ready;
    }

    protected void setButtonsReady(boolean value) {
        ready = value;
    }

    public boolean initialize() {
        return buildButtons();
    }

    public boolean init() {
        return initialize();
    }

    /** Builds the buttons; true when the panel has them. */
    public boolean buildButtons() {
        ready = true;
        return true;
    }

    public boolean refresh() {
        revalidate();
        repaint();
        return true;
    }

    public boolean updateButtonVisibility() {
        return refresh();
    }
}
