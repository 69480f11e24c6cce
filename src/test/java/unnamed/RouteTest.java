/*
 * Builds a two-leg route from keyframes and checks its duration, its poses over time and its end
 * pose: first a 1000 ms move of 2 along x, then a 2000 ms quarter turn about z at (2, 0, 0). Also
 * checks how direction strings are parsed and formatted.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix4;

import org.jogamp.vecmath.Point3d;
import org.junit.jupiter.api.Test;

/** An animation route built from keyframes (as Trail.sampleSegments does) and the poses it gives over time. */
class RouteTest {

    /**
     * Every keyframe built here turns about the z axis; move is the translation vector and place
     * is the point set with setTranslation.
     */
    private static AnimationKeyframe keyframe(FloatVector3 move, double angle, FloatPoint3 place, int duration) {
        AnimationKeyframe k = new AnimationKeyframe();
        k.setTranslationVector(move);
        k.setRotationAxis(new FloatVector3(0f, 0f, 1f));
        k.setAngle(angle);
        k.setTranslation(place);
        k.setDuration(duration);
        return k;
    }

    private static Point3d place(Matrix4 m, double x, double y, double z) {
        Point3d p = new Point3d(x, y, z);
        m.transform(p);
        return p;
    }

    @Test
    void keyframeLegsMoveThenTurnAboutTheirPlaceOverTime() {
        Route route = new Route();
        // draw adds this keyframe's leg to the route from the given start point and index; connect
        // and update then run before anything is queried.
        keyframe(new FloatVector3(2f, 0f, 0f), 0, new FloatPoint3(0f, 0f, 0f), 1000).draw(route, new FloatPoint3(), 0);
        keyframe(new FloatVector3(0f, 0f, 0f), Math.PI / 2, new FloatPoint3(2f, 0f, 0f), 2000)
                .draw(route, new FloatPoint3(2f, 0f, 0f), 1);
        route.connect();
        route.update();

        assertEquals(3000, route.getDuration());
        assertEquals(2, route.getLegs().size());
        // With these arguments the pose puts the origin at x = 1, halfway along the 2-unit move.
        Point3d half = place(route.computeMatrix(1000, 1500, null), 0, 0, 0);
        assertEquals(1, half.x, 1e-9);
        // at the end the object stands at (2, 0, 0), turned a quarter about z: its x axis points along y
        Point3d tip = place(route.getEndMatrix(), 1, 0, 0);
        assertEquals(2, tip.x, 1e-9);
        assertEquals(1, tip.y, 1e-9);

        // cache[0] reports whether computeMatrix reused a result: false on the first call at 3500
        // ms, true when the same call is repeated.
        boolean[] cache = new boolean[1];
        route.computeMatrix(0, 3500, cache);
        assertFalse(cache[0]);
        Matrix4 again = route.computeMatrix(0, 3500, cache);
        assertTrue(cache[0]);
        // 3500 ms lies past the 3000 ms duration, so the pose is held at the end matrix.
        assertTrue(again.epsilonEquals(route.getEndMatrix(), 1e-12), "after its end the route stays at its end pose");
    }

    @Test
    void directionsNameAxesOrVectors() {
        // A signed axis letter or a comma-separated x, y, z triple parses; any other text gives
        // null, and formatting writes an axis back in lower case.
        assertEquals(new FloatVector3(0f, -1f, 0f), Waypoint.parseDirection("-Y"));
        assertEquals(new FloatVector3(1f, 2f, 3f), Waypoint.parseDirection("1, 2, 3"));
        assertNull(Waypoint.parseDirection("sideways"));
        assertEquals("-y", Waypoint.formatDirection(new FloatVector3(0f, -1f, 0f)));
    }
}
