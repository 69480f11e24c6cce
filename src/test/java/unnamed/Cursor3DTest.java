/*
 * Creates a Cursor3D on an AppContext3 whose PROPAGATE_CURSOR3D_CHANGE handler counts
 * announcements, targets it at a capture view with its pivot at (1, 1, 0), and moves it by
 * position and by distance.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;

/** The 3D cursor: placed at a picked point, pushed nearer or farther from the view's pivot in steps, each change announced. */
class Cursor3DTest {

    @Test
    void theCursorMovesAlongItsLineFromThePivotAndAnnouncesEachChange() {
        AppContext3 context = new AppContext3();
        AtomicInteger changes = new AtomicInteger();
        context.onAction(ActionType.PROPAGATE_CURSOR3D_CHANGE, p -> { changes.incrementAndGet(); return null; });
        CaptureSource view = new CaptureSource(context, false, false, Measure2.VIEW3D) { };
        view.getCanvas().setPivot(new DoublePoint3(1, 1, 0));
        Cursor3D cursor = new Cursor3D(context);
        assertTrue(Double.isNaN(cursor.getDistance()), "no distance before a target is set");
        cursor.setTarget(view);
        assertSame(view, cursor.getTarget());

        // (4, 5, 0) minus the pivot (1, 1, 0) is (3, 4, 0), so the distance is 5.
        cursor.setPosition(new DoublePoint3(4, 5, 0), null);
        assertEquals(5, cursor.getDistance(), 1e-9);
        // adjustDistance adds 5 to get 10 along the same unit direction (0.6, 0.8, 0). That gives
        // the pivot plus (6, 8, 0), which is (7, 9, 0).
        cursor.adjustDistance(5);
        assertEquals(10, cursor.getDistance(), 1e-9);
        assertTrue(new DoublePoint3(7, 9, 0).epsilonEquals(cursor.getPosition(), 1e-9));
        cursor.setDistance(2.5);
        assertEquals(2.5, cursor.getDistance(), 1e-9);
        cursor.clear();
        // clear puts the cursor at (0, 0, -1).
        assertEquals(new DoublePoint3(0, 0, -1), cursor.getPosition());
        // There are five cursor calls from setTarget to clear, but only four announcements, so one
        // of those calls does not announce.
        assertEquals(4, changes.get());
    }
}
