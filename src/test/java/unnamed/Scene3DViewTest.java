/*
 * Checks a 3D scene's bounds and picking. An empty scene yields invalid bounds. After a branch
 * holding a two-point shape is added to the clip group, computeBounds contains both points. A pick
 * ray from the origin along x still finds no item.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.PointArray;
import org.jogamp.java3d.Shape3D;
import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import geom.DoubleVector3;

/** The scene behind a 3D view: its bounds (for fit-to-view) take in the boxes it renders; a ray over no item hits nothing. */
class Scene3DViewTest {

    @Test
    void boundsTakeInTheRenderedBoxesAndAnEmptySceneIsNotHit() {
        Scene3DView scene = new Scene3DView(new AppearanceFactory(null));
        assertFalse(BoundingBox2.isValid(scene.computeBounds(false, true)));

        PointArray points = new PointArray(2, PointArray.COORDINATES);
        // Two points, (1, 2, 3) and (4, 6, 8), given as six floats in one array.
        points.setCoordinates(0, new float[] {1, 2, 3, 4, 6, 8});
        BranchGroup box = new BranchGroup();
        box.addChild(new Shape3D(points));
        scene.addToClipGroup(box);

        BoundingBox2 bounds = scene.computeBounds(false, true);
        assertTrue(BoundingBox2.isValid(bounds));
        assertTrue(bounds.contains(new DoublePoint3(1, 2, 3)) && bounds.contains(new DoublePoint3(4, 6, 8)));
        // The scene holds plain geometry and no item, so the ray returns null.
        assertNull(scene.pickItemAt(new DoublePoint3(0, 0, 0), new DoubleVector3(1, 0, 0)));
    }
}
