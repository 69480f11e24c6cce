package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Point2;

/** The canvas's camera maps between world points and view points. */
class AppearanceFactoryTest {

    @Test
    void anOrthographicViewLookingDownAtASlantFindsTheWorldPointWhereItShowsIt() {
        CaptureSource view = new CaptureSource(null, false, false, Measure2.VIEW3D) { };
        AppearanceFactory canvas = view.getCanvas();
        canvas.setSize(200, 200);
        canvas.setProjection(ProjectionType.ORTHOGRAPHIC);
        // The eye at (0, -10, 10) looks along (0, 10, -10), down at 45 degrees; (0, 1, 1) lies
        // across that view through the pivot, since 0*0 + 1*10 + 1*(-10) = 0.
        canvas.lookAt(new DoublePoint3(0, -10, 10), new DoublePoint3(0, 0, 0), new DoubleVector3(0, 0, 1));
        // a point in the plane through the pivot across the view, above the pivot on the screen
        DoublePoint3 point = new DoublePoint3(0, 1, 1);
        Point2 shown = canvas.project(point);
        // pointAt takes whole pixels, so the projected point is rounded and the match is only held
        // to within 0.1.
        DoublePoint3 found = canvas.pointAt((int) Math.round(shown.x), (int) Math.round(shown.y));
        assertEquals(0, found.distance(point), 0.1);
    }
}
