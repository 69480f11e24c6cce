/*
 * Checks scene graph lookups. A child group is found among a transform group's children by the
 * name in its user data, and a name no child has yields null. For a shape nested under a transform
 * group, both item lookups return the item stored on the branch group above it. A group whose user
 * data is only a name yields no item.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;
import org.junit.jupiter.api.Test;

class SceneGraphLookupTest {
    /**
     * The name goes into the user data, which is where findChildByName compares it.
     */
    private static BranchGroup named(String name) {
        BranchGroup group = new BranchGroup();
        group.setUserData(name);
        return group;
    }

    @Test
    void findsNamedGroupsAndTheItemAboveAShape() {
        TransformGroup objects = new TransformGroup();
        BranchGroup grid = named("grid");
        BranchGroup axes = named("axes");
        objects.addChild(grid);
        objects.addChild(axes);
        assertSame(axes, SceneGraphLookup.findChildByName("axes", objects));
        assertNull(SceneGraphLookup.findChildByName("labels", objects));

        // A sphere object built with two nulls serves as the item held in the user data.
        Node7 item = new SphereObject(null, null);
        BranchGroup itemGroup = new BranchGroup();
        itemGroup.setUserData(item);
        TransformGroup placement = new TransformGroup();
        Shape3D shape = new Shape3D();
        itemGroup.addChild(placement);
        placement.addChild(shape);
        // The shape has no user data of its own. The lookup climbs past the placement group to the
        // item two levels up.
        assertSame(item, SceneGraphLookup.findUserNodeData(shape));
        assertSame(item, SceneGraphLookup.findUserData(shape));
        assertNull(SceneGraphLookup.findUserNodeData(grid));
    }
}
