/*
 * Opens a RouteViewer on a two-point animation, finds its table by searching the component tree,
 * and checks the model row by row. The columns hold the point number, the coordinates, the heading
 * converted from radians to degrees, the direction text, the duration as TimeUtil formats it, and
 * a last text; cells cannot be edited.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;

class RouteViewerTest {

    @Test
    void listsEachRoutePointReadOnlyWithItsHeadingInDegrees() {
        Animation route = new Animation();
        route.name = "Survey";
        route.getPoints().add(new PathPoint(1, "p1", new DoublePoint3(1, 2, 3), (float) (Math.PI / 2), "north", 90_000L, "start"));
        route.getPoints().add(new PathPoint(2, "p2", new DoublePoint3(4, 5, 6), 0f, "south", 0L, "end"));

        RouteViewer viewer = new RouteViewer(null, route);
        JTable table = find(viewer.getContentPane());
        assertEquals(2, table.getRowCount());
        assertEquals(1, table.getModel().getValueAt(0, 0));
        assertEquals(2.0, table.getModel().getValueAt(0, 2));
        assertEquals(3.0, table.getModel().getValueAt(0, 3));
        // A heading of pi/2 radians shows as 90 degrees.
        assertEquals(90.0, (Double) table.getModel().getValueAt(0, 4), 1e-4);
        assertEquals("north", table.getModel().getValueAt(0, 5));
        assertEquals(TimeUtil.formatDuration(90_000L), table.getModel().getValueAt(0, 6));
        assertEquals("end", table.getModel().getValueAt(1, 7));
        assertFalse(table.getModel().isCellEditable(0, 1));
        // The viewer is disposed so its window does not outlive the test.
        viewer.dispose();
    }

    /**
     * Depth-first search for the first JTable in component order, returning null if there is none;
     * a subtree that matches is searched twice, once to test it and once to return the result.
     */
    private static JTable find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTable t) return t;
            if (child instanceof Container cc && find(cc) != null) return find(cc);
        }
        return null;
    }
}
