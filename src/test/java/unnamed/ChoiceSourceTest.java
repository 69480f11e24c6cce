/*
 * Tests that adding a scene object to a ChoiceSource session reloads a timeline tab registered
 * with it, so the tab's rows come from the timeline's two intervals.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ChoiceSourceTest {

    @Test
    void aSceneObjectAddedToTheSessionReloadsTheRegisteredTimelineTab() throws Exception {
        ChoiceSource session = new ChoiceSource(null);
        IntervalGroup timeline = new IntervalGroup(null);
        ColumnTreeTable tab = new ColumnTreeTable(timeline, new FilteredTreeTableModel(timeline.toElement(),
                List.of("Name"), List.of("name")), new String[0], new Settings3(), false, 100, new Settings3(),
                new Settings3(), new ArrayList<>(), null);
        session.register(tab);
        timeline.setIntervals(List.of(new Interval(), new Interval()));

        // The proxy returns null from every method, so the scene object has no behaviour beyond
        // being added.
        session.add((SceneNode3) Proxy.newProxyInstance(SceneNode3.class.getClassLoader(),
                new Class<?>[] {SceneNode3.class}, (proxy, method, args) -> null));
        // The reload arrives later, so the loop polls up to 50 times at 100 ms, about five
        // seconds, until rows appear.
        for (int i = 0; i < 50 && tab.getRowCount() == 0; i++)
            Thread.sleep(100);
        SwingUtilities.invokeAndWait(tab::expandAll);

        assertEquals(2, tab.getRowCount());
    }
}
