/*
 * Checks that an octree node whose only child sits in octant 3 still reports that child as one
 * corner point and one voxel.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OctreeNodeTest {

    @Test
    void aChildPlacedAtALaterOctantIsCollectedAndCounted() {
        OctreeNode root = new OctreeNode();
        OctreeNode child = new OctreeNode();
        child.name = "corner";
        child.flags = 1;
        root.setChild(3, child); // octants 0..2 stay empty
        // The origin 0,0,0 and size 2 are passed as they stand; only the count matters here.
        assertEquals(1, root.collectCornerPoints(0, 0, 0, 2).size());
        assertEquals(1, root.countVoxels());
    }
}
