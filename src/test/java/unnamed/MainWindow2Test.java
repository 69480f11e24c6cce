/*
 * Builds MainWindow2 on a DefaultContext after setting a last campaign in the shared Session. It
 * checks that its content holds a RendererTablePanel and that clicking the first radio button
 * found clears includeSelected, which starts true.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

class MainWindow2Test {

    @Test
    void theBrowserShowsItsNodeTableAndItsToolBarTogglesIncludeSelected() {
        AppContext3 context = new DefaultContext();
        // The campaign is set in the Session before the window is built.
        Session.getInstance().setLastCampaign(new Campaign("site", Path.of("site"), false));
        MainWindow2 window = new MainWindow2(context, new Settings3(), "", new Settings3());
        try {
            assertInstanceOf(RendererTablePanel.class, find(window.getContentPane(), RendererTablePanel.class));
            assertTrue(window.isIncludeSelected());
            // The first JRadioButton in depth-first component order is the one clicked.
            find(window.getContentPane(), JRadioButton.class).doClick();
            assertFalse(window.isIncludeSelected());
        } finally {
            window.dispose();
        }
    }

    /**
     * Depth-first search in component order: each child is tested itself before its descendants,
     * and the first instance of the type wins; null if none.
     */
    private static <T> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            T found = child instanceof Container inner ? find(inner, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
