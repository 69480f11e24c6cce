/*
 * Feeds two weighted cylinders to a LoggingSampler: a marked one at z -10..-9 with weight 6, and
 * an unmarked one at z 50..51 with weight 4. A BucketSelector with a limit of 10 must select both.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BucketSelectorTest {

    @Test
    void collectSelectsNodesUpToTheLimit() {
        LoggingSampler sampler = new LoggingSampler(new BoundingBox2());
        new OctreeNode(sampler);
        Cylinder marked = new Cylinder();
        marked.getBounds().include(0, 0, -10);
        marked.getBounds().include(1, 1, -9);
        marked.setMarked(true);
        marked.setWeight(6);
        Cylinder behind = new Cylinder();
        behind.getBounds().include(0, 0, 50);
        behind.getBounds().include(1, 1, 51);
        behind.setWeight(4);
        sampler.process(marked);
        sampler.process(behind);
        ViewMapper mapper = new ViewMapper(null, 0.1, 100, 100, 100, new Transform(), 0.01);

        // The last argument, 10, is the limit; 6 + 4 = 10 does not exceed it, so neither node may
        // be dropped.
        BucketSelector selector = new BucketSelector(new Node6(null, sampler), mapper, null, null, false, 10);

        assertTrue(selector.isSelected(marked));
        assertTrue(selector.isSelected(behind), "the two nodes weigh 10, within the limit of 10");
    }
}
