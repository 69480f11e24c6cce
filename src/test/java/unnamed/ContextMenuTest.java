package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** In the running application (its main window open) two documents get the view submenus. */
class ContextMenuTest {

    @Test
    void twoDocumentsOfTheRunningAppGetTheViewSubmenus() throws Exception {
        new App2().runApp(null, null, null);
        SwingUtilities.invokeAndWait(() -> { });
        App app = App.getInstance();
        try {
            Document3 first = new Document3(app);
            List<MenuEntry> menus = new ArrayList<>();
            assertTrue(ContextMenu.buildMenus(menus, List.of(first, new Document3(app)), new MenuContext(null, first), null));
            assertEquals(List.of("LOCATE", "SHOW", "HIDE", "ISOLATE"),
                    menus.stream().filter(Menu.class::isInstance).map(MenuEntry::getLabel).toList());
        } finally {
            SwingUtilities.invokeAndWait(app.getController().getMainWindow()::dispose);
        }
    }
}
