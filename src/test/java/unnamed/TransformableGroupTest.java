/*
 * Sets a Ray as a TransformableGroup's transform and reads the translation back from the group's
 * first child, which is a TransformGroup. It then clears the transform, adds a PointShape part,
 * and checks that the group lists the part's user data as its child data until the part is
 * removed.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geometry.Ray;

import java.util.List;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Vector3d;
import org.junit.jupiter.api.Test;

class TransformableGroupTest {

    /**
     * Assumes that child 0 of the group is its TransformGroup; the cast throws if it is not.
     */
    private static Vector3d translationOf(TransformableGroup group) {
        Transform3D transform = new Transform3D();
        ((TransformGroup) group.getChild(0)).getTransform(transform);
        Vector3d translation = new Vector3d();
        transform.get(translation);
        return translation;
    }

    @Test
    void placesItsPartsAtTheRayAndListsTheirNodes() {
        TransformableGroup group = new TransformableGroup();
        Ray ray = new Ray();
        ray.setTranslation(new Vector3d(1, 2, 3));
        group.setTransform(ray);
        assertEquals(new Vector3d(1, 2, 3), translationOf(group));
        // A null ray gives the identity transform, so the translation read back is zero.
        group.setTransform((Ray) null);
        assertEquals(new Vector3d(), translationOf(group), "no ray: identity");

        BoundingBox2 box = new BoundingBox2();
        box.include(0, 0, 0);
        box.include(4, 4, 4);
        CachedShape node = new CachedShape(box);
        PointShape part = new PointShape(PointShapeTest.builderOf(PointShapeTest.point(1, 1, 1, 0),
                PointShapeTest.point(2, 2, 2, 0)), false);
        // The part's user data is the node that getChildData returns, so the list holds this same
        // CachedShape.
        part.setUserData(node);
        group.addPart(part, new BranchGroup());
        assertEquals(List.of(node), group.getChildData());

        group.removePart(part, null);
        assertTrue(group.getChildData().isEmpty());
    }
}
