/*
 * Checks the context menus that the menu provider builds for a selection, a scene object and a
 * document. Each test builds a menu for a MenuContext and runs one entry, or all entries of one
 * submenu. It then reads back the effect: an isolation filter on the file, or hidden flags in the
 * top and 3D views.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import app.render.IsolationFilter;
import app.render.IsolationMode;

import org.junit.jupiter.api.Test;

class MenuHandlerTest {

    @Test
    void theSelectionMenuOffersToIsolateOrExcludeTheSelectedFiles() {
        Session.getInstance().setPanel(new PagePanel(new DefaultContext()));
        AppContext4.getInstance().setActive(true);
        Node7 file = new SphereObject(null, null);
        Session.getInstance().selectArchives(List.of(file), true, null);
        ActionHandler selection = (ActionHandler) Session.getInstance().getCurrentTarget();

        List<MenuEntry> entries = new ArrayList<>(selection.entriesFor(new MenuContext(null, selection)));
        // The first entry of the selection menu isolates: running it leaves an IsolationFilter in
        // ISOLATE mode as the file's feature.
        entries.get(0).getAction().run();
        IsolationFilter filter = assertInstanceOf(IsolationFilter.class, Item3.getHelpers().lookupFeature(file));
        assertEquals(IsolationMode.ISOLATE, filter.getIsolationMode());

        // Applying NONE takes the filter away again, so the lookup then returns null.
        Item3.applyMode(file, IsolationMode.NONE);
        assertNull(Item3.getHelpers().lookupFeature(file));
    }

    @Test
    void anObjectsMenuHidesItInTheViewsThroughItsHideSubmenu() throws Exception {
        new App2().runApp(null, null, null);
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
        AppContext3 context = App.getInstance();
        Node7 wall = new SphereObject(null, null);

        // Here the object menu is asked for directly through the provider, with the object itself
        // as the context's target instead of a selection.
        List<MenuEntry> entries = context.getMenuProvider().buildObjectMenu(new MenuContext(null, wall));
        List<Menu> submenus = entries.stream().filter(Menu.class::isInstance).map(Menu.class::cast).toList();
        Menu hide = submenus.get(2); // one submenu per action: locate, show, hide, isolate
        hide.getEntries().forEach(entry -> entry.getAction().run());

        assertFalse(wall.isVisibleIn(Measure2.TOP_VIEW));
        assertFalse(wall.isVisibleIn(Measure2.VIEW3D));
        // The frame is disposed on the event thread so that it does not stay open after the test.
        javax.swing.SwingUtilities.invokeAndWait(context.getFrame()::dispose);
    }

    @Test
    void theDrawMenuHidesADocumentInEveryViewThroughItsSubmenu() {
        // A DefaultContext is enough here; no application is started, unlike the object-menu test.
        AppContext3 context = new DefaultContext();
        Document3 document = new Document3(context);

        Menu submenu = (Menu) context.getMenuProvider().buildDrawMenu(new MenuContext(null, document)).get(0);
        // Running only the hide entry must clear both the top-view flag and the 3D flag checked
        // below.
        submenu.getEntries().get(1).getAction().run(); // draw, hide, zoom: MenuActions.addDrawnItems

        assertFalse(document.isTopViewVisible());
        assertFalse(document.isVisibleIn3D());
    }
}
