/*
 * Ranks nodes by estimated weight and by distance to the mapper's target, then picks nodes in rank
 * order until their summed weight passes a limit. The constructors build 32 empty Buckets.
 * addCandidates first inserts the pinned nodes of the active campaign into bucket 0. collect then
 * walks the sampler's children and sends each accepted node through tryAdd, where bucketIndex
 * picks the bucket from the weight and Bucket picks the slot from the distance. selectWithinLimit
 * then rebuilds the selection by walking buckets and slots in index order, and the chosen set
 * keeps any node from being inserted twice.
 */
package unnamed;

import geom.Coordinate;

import annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Sorts nodes into weight buckets, each split into distance slots, and selects nodes bucket by bucket until the
 * weight limit is reached.
 */
public class BucketSelector {

    /**
     * Number of weight buckets. Bucket also uses it as its slot count, while describe walks slots
     * with SLOT_COUNT, so the two values must stay equal.
     */
    public static final int BUCKET_COUNT = 32;

    private static final int MAX_ITEMS = 10_000;

    private static final int MAX_SCAN = 100;

    /**
     * Weights below this go to the last bucket in bucketIndex.
     */
    private static final int MIN_SIZE = 5;

    private static final int CHECK_INTERVAL = 10;

    /**
     * Weights at or above this go to bucket 0. It is also the entry count above which collect
     * writes a debug log, and the unit describe uses to print weights.
     */
    private static final int FULL_WEIGHT = 1000;

    private static final int SLOT_COUNT = 32;
    private static final double SCALE = 100.0;
    /**
     * 100 / 32 = 3.125, the same slot width Bucket.add uses as a literal.
     */
    private static final double BUCKET_WIDTH = SCALE / SLOT_COUNT;

    /**
     * Bucket 0 holds the heaviest nodes and the pins, bucket 31 the lightest; selection starts at
     * 0.
     */
    private final Bucket[] buckets;
    /**
     * Sum of the weights of every inserted node; count is the number of inserts. Only the
     * constructor sets them, so they grow across repeated collect calls.
     */
    private int weight = 0;
    private int count = 0;
    /**
     * Every node inserted so far, checked before inserting so a node is never filed twice.
     */
    private final Set<Node7> chosen = new HashSet<>();

    /**
     * Nodes picked by the latest selectWithinLimit, with selectedWeight as their summed weight.
     */
    private final Set<Node7> selected = new HashSet<>();
    private int selectedWeight;

    /**
     * Selection stops right after the running weight passes this value.
     */
    private int limit;

    // This is required to be non-null.
    private final Limits config;

    // Value per distance slot, linearly interpolated between the listed points.
    private static final double[] WEIGHT_TABLE = new double[BUCKET_COUNT];

    static {
        Map<Integer, Double> weightTable = new HashMap<>();
        weightTable.put(2, 0.1);
        weightTable.put(5, 0.5);
        weightTable.put(10, 1.0);
        weightTable.put(50, 2.0);
        weightTable.put(100, 3.0);
        // Marks every slot as unknown before the listed points are placed.
        for (int i = 0 ; i < BUCKET_COUNT; ++i) {
            WEIGHT_TABLE[i] = Double.NEGATIVE_INFINITY;
        }

        // Places each point at slot key / 3.125: 2 goes to 0, 5 to 1, 10 to 3 and 50 to 16. 100
        // gives 32, which the range check drops.
        for (var entry: weightTable.entrySet()) {
            int bucket = (int) (entry.getKey() / BUCKET_WIDTH);
            if (bucket >= 0 && bucket < WEIGHT_TABLE.length) {
                WEIGHT_TABLE[bucket] = entry.getValue();
            }
        }
        // Fills the unknown slots in one left-to-right pass, and prevIndex moves only on slots
        // that held a listed point. Slot 2 gets 0.5 + (1.0 - 0.5) * 1/2 = 0.75. Slots after the
        // last known one copy their left neighbour, so slots 17 through 31 become 2.0.
        int prevIndex = -1;
        for (int i = 0; i < WEIGHT_TABLE.length; ++i) {
            if (WEIGHT_TABLE[i] == Double.NEGATIVE_INFINITY) {
                int nextIndex = -1;
                double nextValue = 0;
                for (int j = i + 1; j < WEIGHT_TABLE.length; ++j) {
                    if (WEIGHT_TABLE[j] != Double.NEGATIVE_INFINITY) {
                        nextIndex = j;
                        nextValue = WEIGHT_TABLE[j];
                        break;
                    }
                }
                if (nextIndex == -1) {
                    WEIGHT_TABLE[i] = WEIGHT_TABLE[i - 1];
                } else if (prevIndex == -1) {
                    WEIGHT_TABLE[i] = nextValue;
                } else {
                    double prevValue = WEIGHT_TABLE[prevIndex];
                    WEIGHT_TABLE[i] = prevValue + (nextValue - prevValue) * (i - prevIndex) / (nextIndex - prevIndex);
                }
            } else {
                prevIndex = i;
            }
        }
    }

    /**
     * Text fragments joined with runtime values in the collect debug line and in describe, each
     * use taking a fixed index.
     */
    private static final String[] messages;

    static {
        String[] decoded = new String[15];
        int index = 0;
        String data = "";
        int length = ""
                .length();
        char partLength = '\f';
        int pos = -1;
        int key = 70;
        int mode = -1;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 117;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    case 4:
                        mask = 58;
                        break;
                    case 5:
                        mask = 104;
                        break;
                    default:
                        mask = 88;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[index++] = new String(chars).intern();
            pos += partLength;
            if (pos < length) {
                partLength = data.charAt(pos);
                continue;
            }
            if (mode == 0) {
                break;
            }
            data = "";
            length = ""
                    .length();
            partLength = '3';
            pos = -1;
            key = 125;
            mode = 0;
        }
        messages = decoded;
    }

    /**
     * Starts with empty buckets and an empty selection; the other constructors call this first.
     */
    public BucketSelector(@NotNull Limits config, int limit) {
        this.config = config;
        this.limit = limit;
        weight = 0;
        buckets = new Bucket[BUCKET_COUNT];
        for (int i = 0; i < BUCKET_COUNT; i++) {
            buckets[i] = new Bucket();
        }
    }

    public BucketSelector(@NotNull Limits config,
                          @NotNull CaptureSource capSource,
                          List<Node7> pins, Predicate<EntityFilter> filter,
                          boolean track,
                          int limit, boolean isCusTest) {
        this(config, limit);
        // Without a canvas the selector stays empty.
        if (capSource.getCanvas() == null) {
            return;
        }
        Feed nfeed = config.getFeed();
        if (nfeed instanceof LoggingSampler) {
            ViewMapper mapper = capSource.getCanvas().getScene(config.getActiveCampaign());
            // For isCusTest the scene's mapper is flipped before any node is measured against it.
            if (isCusTest) {
                mapper.setFlipped(true);
            }

            addCandidates(mapper, pins, filter, track);
        }
    }

    public BucketSelector(@NotNull Limits config,
                          @NotNull ViewMapper mapper,
                          List<Node7> pins, Predicate<EntityFilter> filter,
                          boolean track,
                          int limit) {
        this(config, limit);
        addCandidates(mapper, pins, filter, track);
    }

    /**
     * Pins go in first, into bucket 0 at distance 0, so they are selected ahead of collected
     * nodes. Pins from another campaign, or ones already chosen, are skipped. Nothing happens
     * unless the feed is a LoggingSampler.
     */
    private void addCandidates(@NotNull ViewMapper mapper,
                               List<Node7> pins,
                               Predicate<EntityFilter> filter,
                               boolean track) {
        Feed nfeed = config.getFeed();
        if (nfeed instanceof LoggingSampler) {
            Campaign campaign = config.getActiveCampaign();
            if (!CollectionUtil.isEmpty(pins)) {
                for (Node7 h : pins) {
                    if (h.getCampaign() == campaign && !isChosen(h)) {
                        insert(0, h, 0);
                    }
                }
            }
            collect(mapper, filter, track);
        }
    }

    public void collect(@NotNull ViewMapper mapper,
                        Predicate<EntityFilter> filter, boolean track) {
        // Without a target the method returns before reselecting, so the previous selection stays
        // as it was.
        if (!mapper.hasTarget()) {
            return;
        }
        Feed nfeed = config.getFeed();
        if (nfeed instanceof LoggingSampler sampler) {
            // Runs for each entry: the optional filter must accept it and it must be a Node7
            // before tryAdd places it.
            Consumer<EntityFilter> selector = o -> {
                if (filter != null) {
                    if (!filter.test(o)) {
                        return;
                    }
                }
                if (o instanceof Node7 h) {
                    tryAdd(h, mapper, track);
                }
            };
            sampler.visit(child -> {
                // When tracking, a child whose region does not exceed the weight threshold returns
                // false and its entries are not visited.
                boolean passedCheck = !track || mapper.exceedsWeight(child.getRegion(true), Limits.weightThreshold);
                if (!passedCheck) {
                    return false;
                }
                if (child.getEntryCount() > FULL_WEIGHT) {
                    Log.logger.debug(mapper.getLabel() + messages[8] + child.getEntryCount() + messages[13] + child.getName() + messages[7] + child.getRegion(true));
                }
                child.forEachEntry(selector);
                return true;
            });
            // Runs after each collect, so the selection covers every node inserted so far.
            selectWithinLimit();
        }
    }

    private void tryAdd(@NotNull Node7 h, @NotNull ViewMapper mapper, boolean track) {
        if (!mapper.hasTarget()) {
            return;
        }
        if (isChosen(h)) {
            return;
        }
        // Selected or marked nodes keep distance 0 and weight Integer.MAX_VALUE, which puts them
        // in bucket 0, slot 0.
        double distance = 0.0;
        int weight = Integer.MAX_VALUE;
        BoundingBox2 bbox = h.getBounds();
        if (!BoundingBox2.isValid(bbox)) {
            return;
        }

        if (!h.isSelected() && !h.isMarked()) {
            // Distance from the target to the edge of the node's bounding circle. It is negative
            // when the target lies inside the circle, and Bucket clamps that to slot 0.
            distance = Distances.distance((Coordinate) mapper.getTargetPoint(), (Coordinate) bbox.getCenter()) - bbox.getRadius();
            weight = mapper.estimateWeight(bbox);
            // In track mode, nodes nearer than nearDistance are raised to the top weight, and so
            // to bucket 0.
            if (mapper.isTrackMode() && distance < Limits.nearDistance) {
                weight = Integer.MAX_VALUE;
            }
        }

        // While tracking, nodes whose weight is at or below the threshold are left out.
        if (track && weight <= Limits.weightThreshold) {
            return;
        }
        int bucket = bucketIndex(weight);
        if (bucket > -1) {
            insert(bucket, h, distance);
        }
    }

    /**
     * Iterate across all buckets from lowest to highest, adding all the items until total weight exceeds the limit.
     */
    private void selectWithinLimit() {
        // Rebuilt from scratch on each call.
        selectedWeight = 0;
        selected.clear();
        outer:
        for (int i = 0; i < buckets.length; i++) {
            Set<Node7>[] nodes = buckets[i].getBuckets();
            if (!CollectionUtil.isEmptyArray(nodes)) {
                for (int j = 0; j < nodes.length; j++) {
                    Set<Node7> slot = nodes[j];
                    if (!CollectionUtil.isEmpty(slot)) {
                        for (Node7 h : slot) {
                            int w = h.getWeight();
                            selectedWeight += w;
                            selected.add(h);
                            // The node that crosses the limit is kept. With a limit of 100 and
                            // weights 60, 30 and 20, all three are selected for a total of 110.
                            // Inside a slot the HashSet order decides which nodes make the cut.
                            if (selectedWeight > limit) {
                                break outer;
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean isChosen(@NotNull Node7 h) {
        return chosen.contains(h);
    }

    public boolean isSelected(@NotNull Node7 h) {
        return selected.contains(h);
    }

    /**
     * Visits every inserted node, not just the selected ones, in the same bucket-then-slot order
     * that selection uses.
     */
    public void forEach(@NotNull Consumer<Node7> consumer) {
        for (int i = 0; i < buckets.length; i++) {
            Set<Node7>[] slots = buckets[i].getBuckets();
            if (!CollectionUtil.isEmptyArray(slots)) {
                for (int j = 0; j < slots.length; j++) {
                    Set<Node7> slot = slots[j];
                    if (!CollectionUtil.isEmpty(slot)) {
                        for (Node7 h : slot) {
                            consumer.accept(h);
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignores out-of-range indexes. Otherwise it files the node, adds its weight to the running
     * total and marks it chosen. The callers run isChosen first; this method does not check it.
     */
    private void insert(int bucketIndex, @NotNull Node7 h, double distance) {
        if (bucketIndex < 0 || bucketIndex >= buckets.length) {
            return;
        }
        Bucket b = buckets[bucketIndex];
        int delta = b.add(h, distance);
        weight += delta;
        count++;
        chosen.add(h);
    }

    /**
     * Builds two summary lines, one for all inserted nodes and one for the selection, then one
     * line per bucket with a cell for each slot.
     */
    public String describe() {
        List<String> lines = new ArrayList<>();
        lines.add(messages[6] + weight + messages[3] + count + messages[10]);
        lines.add(messages[11] + selectedWeight + messages[0] + selected.size() + messages[12]);
        lines.add(messages[5]);
        for (int i = 0; i < BUCKET_COUNT; i++) {
            String line = messages[9] + i + messages[2];
            Set<Node7>[] buckets= this.buckets[i].getBuckets();
            if (buckets != null) {
                for (int j = 0; j < SLOT_COUNT; j++) {
                    int bubbleCount = 0;
                    Set<Node7> bucket = buckets[j];
                    if (bucket != null) {
                        for (Node7 h : bucket) {
                            bubbleCount += h.getWeight();
                        }
                    }
                    String bubbleToken;
                    // A slot weight of 2500 prints 2, the number of whole thousands. Weights from
                    // 1 to 999 print a fixed mark.
                    if (bubbleCount >= FULL_WEIGHT) {
                        bubbleToken = (int) (bubbleCount / (double) FULL_WEIGHT) + "";
                    } else bubbleToken = bubbleCount > 0 ? messages[4] : " ";
                    // The cell shows the node count and the weight mark, and is left blank when
                    // the slot weight is zero. bucket.size() is reached only when the weight is
                    // positive, which needs a non-null slot.
                    String countToken = bubbleCount > 0 ? "" + bucket.size() + messages[1] + bubbleToken : "";
                    line += countToken + messages[14];
                }
            }
            lines.add(line);
        }
        return String.join("\n", lines);
    }

    private int bucketFor(int weight, double distance, int estimate) {
        int base = bucketIndex(weight);
        int fallback = 0;
        double limitThresh = 0.8 * limit;
        if (estimate > limitThresh) {
            fallback = 1;
        }
        return base + fallback;
    }

    /**
     * Maps weight to bucket linearly, with heavier weights getting lower indexes. For weights from
     * 5 to 999 the index is 31 * (1000 - w) / 995, truncated. A weight of 500 gives 15.58, so
     * bucket 15, and 999 gives bucket 0.
     */
    private static int bucketIndex(int weight) {
        double w = weight;
        if (w < MIN_SIZE) {
            return BUCKET_COUNT - 1;
        } else if (w >= FULL_WEIGHT) {
            return 0;
        } else {
            return (int)((BUCKET_COUNT - 1) * (FULL_WEIGHT - w) / (FULL_WEIGHT - MIN_SIZE));
        }
    }
}
