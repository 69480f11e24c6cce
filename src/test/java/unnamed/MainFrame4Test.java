/*
 * Builds the item sub-window on an AppContext3 and finds the JToolBar among its view's children.
 * It then clicks two buttons of the mode bar nested in it and the window's always-on-top button,
 * checking the view and window state after each.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

/** The item sub-window: its view's tool bar buttons act on the view, its own button keeps it on top. */
class MainFrame4Test {

    @Test
    void theToolBarButtonsActOnTheViewAndTheWindowStaysOnTop() {
        MainFrame4 frame = new MainFrame4(new AppContext3());
        SceneViewPanel view = frame.getView();
        JToolBar bar = null;
        // If the view holds several tool bars, the last one found is kept.
        for (Component c : view.getComponents()) {
            if (c instanceof JToolBar t) {
                bar = t;
            }
        }
        // The mode buttons sit in a tool bar nested as the first component; index 4 is the grid
        // button and index 9 the tape button, so reordering the bar breaks this test.
        JToolBar modes = (JToolBar) bar.getComponent(0);

        assertTrue(view.isShowGrid());
        ((AbstractButton) modes.getComponent(4)).doClick(); // grid
        assertFalse(view.isShowGrid());

        boolean overlay = view.isOverlayEnabled();
        ((AbstractButton) modes.getComponent(9)).doClick(); // tape
        // The check compares against the state read before the click, so it holds whether the
        // overlay started on or off.
        assertTrue(view.isOverlayEnabled() != overlay);

        frame.alwaysOnTopButton.doClick();
        assertTrue(frame.isAlwaysOnTop());
        frame.dispose();
    }
}
