package unnamed;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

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

    /** The font of the buttons' texts, half the button edge high (touch screens show texts on the buttons). */
    protected final Font toolbarFont;

    public BasePanel2(AppContext5 context, int sizeStep) {
        this.context = context;
        // A negative step counts as 0, so the button edge is never below BASE_SIZE.
        this.sizeStep = Math.max(0, sizeStep);
        // Derived once from the button edge: for step 3 the edge is 48 pixels and the font 24
        // points.
        this.toolbarFont = new JButton().getFont().deriveFont(getButtonSize() / 2f);
    }

    /** Writes a step of the panels' work to the log. */
    public static void trace(String text) {
        Log.logger.debug(text);
    }

    /** The icon variant of the running program's panels; null before the program runs. */
    public static String getFlowToken() {
        // Null while AppContext5 has no instance, even though the variant itself does not depend
        // on it.
        return AppContext5.getInstance() == null ? null : getVariant();
    }

    /** The label style of the panel's buttons (as {@link #getButtonStyle()}). */
    public String getButtonConfig() {
        return getButtonStyle();
    }

    /** The label style of the panel's buttons: the program's setting for it, none (icons only) by default. */
    public String getButtonStyle() {
        AppContext settings = context == null ? null : context.getSettings();
        Object style = settings == null ? null : settings.getProperty("toolbar.button.style");
        // An unset property gives the empty string, never null.
        return style == null ? "" : style.toString();
    }

    /** The split pane the panel sits in (whose side panel it shows and hides), or null. */
    public JSplitPane getSplitPane() {
        // Null when the panel does not sit inside a JSplitPane.
        return (JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, this);
    }

    /** Sizes the button for the interface scale, or back to the plain button size when scaling is off. */
    protected void scaleButton(AbstractButton button, float scale, boolean scaled) {
        // Rounded to whole pixels: edge 24 at scale 1.5 gives 36.
        int edge = scaled ? Math.round(getButtonSize() * scale) : getButtonSize();
        button.setPreferredSize(new Dimension(edge, edge));
        button.revalidate();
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
        // The edge grows in integer steps of 8 pixels (24 / 3): step 0 gives 24, step 2 gives 40.
        return BASE_SIZE + BASE_SIZE / 3 * sizeStep;
    }

    /** The size of the icons on the buttons. */
    public Integer getIconSize() {
        // Leaves a 4-pixel border on each side of the icon: edge 24 gives 16.
        return getButtonSize() - 8;
    }

    /** The program's windows context, which tells whether the advanced mode is on. */
    public AppContext3 getEditor() {
        return AppContext3.getInstance();
    }

    /** Whether the panel's controls may not change anything (the installation is locked). */
    public boolean isReadOnly() {
        // Without a context or its settings, the panel is never read-only.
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

    /**
     * Subclasses that override one of these three must keep the chain: init calls initialize,
     * which calls buildButtons.
     */
    public boolean init() {
        return initialize();
    }

    /** Builds the buttons; true when the panel has them. */
    public boolean buildButtons() {
        // The base class builds no buttons; it only marks the panel ready.
        ready = true;
        return true;
    }

    public boolean refresh() {
        // The layout runs first, so the repaint shows the buttons at their new places.
        revalidate();
        repaint();
        return true;
    }

    public boolean updateButtonVisibility() {
        return refresh();
    }
}
