package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Finds the nodes (shapes) of a shown cloud's octree that the cloud item's filters keep: the nodes whose box meets
 * every isolating filter and lies outside every excluding one ({@link Item3#getPickPredicate()}). A node that is
 * left out is left out with the nodes below it.
 */
public class ShapeIndex {

    private final Predicate<Feed> kept;

    public ShapeIndex(Predicate<Feed> kept) {
        this.kept = kept;
    }

    /**
     * The kept nodes at and below root, in the order of the walk.
     *
     * @param mode the walk, as a {@link Strategy} number: depth first, breadth first, or level by level
     *             (level by level and breadth first give the same order for an octree)
     */
    public Set<Feed> findShapes(Feed root, int mode) {
        // Insertion order is the walk order; a node reached twice is kept once.
        Set<Feed> found = new LinkedHashSet<>();
        // A null root gives an empty set rather than an error.
        if (root == null) {
            return found;
        }
        // Any mode other than depth first takes from the front, so breadth first and level by
        // level share one path.
        boolean depthFirst = mode == Strategy.DEPTH_FIRST.ordinal();
        Deque<Feed> pending = new ArrayDeque<>();
        pending.add(root);
        while (!pending.isEmpty()) {
            // Taking from the end makes the deque a stack (depth first); taking from the front
            // makes it a queue.
            Feed node = depthFirst ? pending.pollLast() : pending.pollFirst();
            // A node that fails the filter is dropped before its children are queued, so none of
            // its subtree is visited.
            if (!kept.test(node)) {
                continue;
            }
            found.add(node);
            for (int octant = 0; octant < 8; octant++) {
                // depth first takes from the end: put the octants in reverse so that octant 0 is walked first
                Feed child = node.getChild(depthFirst ? 7 - octant : octant);
                if (child != null) {
                    pending.addLast(child);
                }
            }
        }
        return found;
    }
}
