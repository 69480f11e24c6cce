package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The application's main window shows its main panel: header, label picker, footer and the blinking menu button. */
class MainPanelTest {

    @Test
    void theMainWindowHoldsTheHeaderPickerFooterAndMenuButton() {
        BaseWindow window = new App().getController().getMainWindow();
        try {
            MainPanel panel = ComponentSearch.find(window.getContentPane(), MainPanel.class, new ArrayList<>()).get(0);
            var parts = Arrays.asList(panel.getComponents());
            assertTrue(parts.contains(panel.getHeaderPanel()));
            assertTrue(parts.contains(panel.getSettingsPanel()));
            assertTrue(parts.contains(panel.getFooterPanel()));
            assertTrue(parts.contains(BlinkingMenuButton.getInstance().getButton()));
        } finally {
            window.dispose();
        }
    }
}
