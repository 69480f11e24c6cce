package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;

import org.junit.jupiter.api.Test;

/** Closing the main window shuts the application down: it is marked stopping and the window is released. */
class BaseWindowTest {

    @Test
    void closingTheMainWindowShutsTheApplicationDown() {
        BaseWindow window = new App().getController().getMainWindow();
        // pack makes the window displayable without showing it, so its release can be seen through
        // isDisplayable.
        window.pack();
        assertTrue(window.isDisplayable());

        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));

        assertTrue(Application.isStopping());
        assertFalse(window.isDisplayable());
    }
}
