/*
 * Runs a breadth-first expansion over a Graph from a root Node5. The visited list doubles as the
 * queue, and cursor indexes the next node to expand, so expansion can stop and resume across
 * calls. expand adds neighbours until their summed weight passes a target. expandUntilWeight
 * repeats it, and the collect methods gather PointState lists from visited or from the last
 * frontier. Listeners receive ON_GOING progress events after every step.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

public class ExpansionSearch implements ListenerSource {
    private Node5 root;
    private final Map<String, Node5> nodesById = new HashMap<>();
    private final List<Node5> visited;
    /**
     * Holds only the nodes added by the most recent expand call. The same list is returned to
     * callers, so its contents are replaced on the next call.
     */
    private final List<Node5> frontier = new ArrayList<>();
    private boolean finished;
    private int cursor;
    private final Graph expander;
    private final List<StatusListener2> listeners = new CopyOnWriteArrayList<>();

    public List<Node5> getVisited() {
        return this.visited;
    }

    public boolean isFinished() {
        return this.finished;
    }

    @Override
    @NotNull
    public List<StatusListener2> getListeners() {
        return this.listeners;
    }

    public ExpansionSearch(@NotNull Graph expander, Node5 root) {
        this.expander = expander;
        this.root = root;
        this.visited = new ArrayList<>();
        this.reset();
    }

    /**
     * Clears collections and cursor only; root and finished keep their values.
     */
    public void reset() {
        nodesById.clear();
        this.visited.clear();
        this.frontier.clear();
        this.cursor = 0;
    }

    /**
     * The shortfall in node count becomes the weight target. For example, with 10 visited and a
     * target of 25, expand is asked for more than 15 weight units; it returns null if already at
     * or past the size.
     */
    public List<Node5> expandToSize(int targetSize) {
        int delta = targetSize - this.visited.size();
        return delta <= 0 ? null : this.expand(delta, null, new AtomicBoolean(false));
    }

    public List<Node5> expand(int targetAddCount, @Nullable Predicate<Node5> predicate, @NotNull AtomicBoolean isCanceled) {
        this.frontier.clear();
        if (this.finished) {
            return null;
        } else if (this.root == null) {
            return null;
        } else if (predicate != null && !predicate.test(this.root)) {
            return null;
        } else {
            int totalNodes = this.expander.getCellCount();
            int addedCount = 0;
            boolean end = false;
            // A cursor of zero means a fresh run: the root is seeded into visited, the id map and
            // frontier, and its own weight counts toward the target.
            if (this.cursor == 0) {
                this.reset();
                this.visited.add(this.root);
                this.nodesById.put(root.getId(), root);
                this.frontier.add(this.root);
                addedCount += root.getWeight();
            }

            while(!end) {
                if (isCanceled.get()) {
                    return null;
                }

                // Running past the end of visited means every reached node has been expanded, so
                // the search is marked finished and later calls return null.
                Node5 current = this.cursor < this.visited.size() ? this.visited.get(this.cursor) : null;
                if (current == null) {
                    end = true;
                    this.finished = true;
                } else {
                    List<Node5> newlyFound = this.expander.collectNeighbors(current, predicate, nodesById);
                    if (!CollectionUtil.isEmpty(newlyFound)) {
                        this.visited.addAll(newlyFound);
                        this.frontier.addAll(newlyFound);
                        Iterator iterator = newlyFound.iterator();

                        while(iterator.hasNext()) {
                            Node5 node = (Node5)iterator.next();
                            addedCount += node.getWeight();
                        }
                    }
                }

                ++this.cursor;
                // -1 removes the cap. The check runs only after a whole node's neighbours are
                // added, so the added weight can overshoot the target.
                if (targetAddCount != -1 && addedCount > targetAddCount) {
                    end = true;
                }

                // Math.max keeps a zero cell count from dividing by zero.
                this.notifyListeners((new ProgressEvent(ProgressState2.ON_GOING)).withProgress((double)this.frontier.size() / (double)Math.max(totalNodes, 1)));
            }

            return this.frontier;
        }
    }

    public List<PointState> pathsWithin(int totalWeightLimit, int maxVisitWeightThreshold) {
        return CollectionUtil.isEmpty(this.expandUntilWeight(totalWeightLimit, maxVisitWeightThreshold, null, new AtomicBoolean(false))) ? null : this.collectPaths();
    }

    public List<PointState> pathsFor(int maxVisitWeightThreshold) {
        return this.pathsWithin(Config.DEFAULT_LIMIT, maxVisitWeightThreshold);
    }

    /**
     * Restarts from the root, then calls expand in rounds of totalWeightLimit, summing each
     * round's frontier weight. It ends on cancel, on finishing, or once the sum reaches
     * maxVisitWeightThreshold. For example, with a limit of 10 and a threshold of 25, about three
     * rounds run.
     */
    public List<Node5> expandUntilWeight(int totalWeightLimit, int maxVisitWeightThreshold, @Nullable Predicate<Node5> predicate, @NotNull AtomicBoolean isCanceled) {
        this.reset();
        int visitWeight = 0;
        boolean end = false;

        while(!end) {
            if (isCanceled.get()) {
                end = true;
            } else {
                this.expand(totalWeightLimit, predicate, isCanceled);
                if (this.finished) {
                    end = true;
                } else if (this.frontier != null) {
                    Node5 node;
                    // The loop body is empty; the weight is added in the update clause after each
                    // node is read.
                    for(Iterator iterator = frontier.iterator(); iterator.hasNext(); visitWeight += node.getWeight()) {
                        node = (Node5)iterator.next();
                    }
                }

                if (visitWeight >= maxVisitWeightThreshold) {
                    end = true;
                }
            }
        }

        return this.visited;
    }

    /**
     * Concatenates each visited node's points in visit order and skips nodes whose list is null.
     */
    public List<PointState> collectPaths() {
        if (CollectionUtil.isEmpty(this.visited)) {
            return null;
        } else {
            List<PointState> paths = new ArrayList();
            Iterator iterator = this.visited.iterator();

            while(iterator.hasNext()) {
                Node5 node = (Node5)iterator.next();
                List<PointState> points = node.getPoints();
                if (points != null) {
                    paths.addAll(points);
                }
            }

            return paths;
        }
    }

    /**
     * Same gathering as collectPaths but over only the last expand call's additions.
     */
    public List<PointState> collectPendingPaths() {
        if (CollectionUtil.isEmpty(this.frontier)) {
            return null;
        } else {
            List<PointState> paths = new ArrayList();
            Iterator iterator = this.frontier.iterator();

            while(iterator.hasNext()) {
                Node5 node = (Node5)iterator.next();
                List<PointState> points = node.getPoints();
                if (points != null) {
                    paths.addAll(points);
                }
            }

            return paths;
        }
    }

}
