/*
 * Checks that the hide submenu of a selected group's context menu turns the group off in both the
 * top view and the 3D view. The test starts the whole application, attaches a sphere object to a
 * new group and selects the group. It then runs every entry of the third submenu and reads the
 * group's visibility back.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** In the running program (an App) a selected group's menu is MenuBuilder's: the view submenus act on the group. */
class MenuBuilderTest {

    @Test
    void aSelectedGroupsHideSubmenuHidesItInTheViews() throws Exception {
        new App2().runApp(null, null, null);
        // Waiting on an empty task lets any start-up work already queued on the Swing event thread
        // run before the test uses the application instance.
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
        App app = App.getInstance();
        Document3 group = new Document3(app);
        Node7 file = new SphereObject(null, null);
        file.attach(group, null, true, false, false, false);
        Session.getInstance().selectArchives(List.of(group), true, null);
        ActionHandler selection = (ActionHandler) Session.getInstance().getCurrentTarget();

        List<MenuEntry> entries = new ArrayList<>(selection.entriesFor(new MenuContext(null, selection)));
        // Only the Menu entries are kept, so the index below counts submenus, not plain entries.
        List<Menu> submenus = entries.stream().filter(Menu.class::isInstance).map(Menu.class::cast).toList();
        submenus.get(2).getEntries().forEach(entry -> entry.getAction().run()); // locate, show, hide, isolate

        assertFalse(group.isTopViewVisible());
        assertFalse(group.isVisibleIn3D());
        // The frame is disposed on the event thread so that it does not stay open after the test.
        javax.swing.SwingUtilities.invokeAndWait(app.getFrame()::dispose);
    }
}
