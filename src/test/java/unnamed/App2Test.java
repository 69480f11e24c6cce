package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Behind the licence check the start opens the main window at its own size, as the running application's frame. */
class App2Test {

    @Test
    void runAppShowsTheMainWindowAtItsSizeWithItsToolBarPanelAnd3DView() throws Exception {
        assertEquals(ExitCode.SUCCESS, new App2().runApp(null, null, null));
        SwingUtilities.invokeAndWait(() -> { });
        App app = App.getInstance();
        BaseWindow window = app.getController().getMainWindow();
        try {
            assertTrue(window.isShowing());
            assertEquals(window.getPreferredSize(), window.getSize());
            Container content = window.getContentPane();
            BorderLayout layout = (BorderLayout) content.getLayout();
            assertTrue(layout.getLayoutComponent(BorderLayout.NORTH) instanceof ViewToolBar);
            assertTrue(layout.getLayoutComponent(BorderLayout.CENTER).getWidth() > 100);
            assertSame(window, app.getFrame());
            assertSame(layout.getLayoutComponent(BorderLayout.SOUTH), app.getScene());
            assertTrue(app.has3DView());
        } finally {
            SwingUtilities.invokeAndWait(window::dispose);
        }
    }
}
