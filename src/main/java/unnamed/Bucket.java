/*
 * Holds the nodes of one weight bucket, spread over distance slots. add records each node's
 * distance, files the node in the slot its distance falls into and keeps a running sum of node
 * weights.
 */
package unnamed;

import annotations.NotNull;

import lombok.Getter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class Bucket {
    @Getter private int total;
    @Getter private final Map<Node7, Double> scores;
    @Getter private final Set<Node7>[] buckets;
    public Bucket() {
        scores = new HashMap<>();
        buckets = new HashSet[BucketSelector.BUCKET_COUNT];
        for (int i = 0; i < buckets.length; i++) {
            buckets[i] = new HashSet<>();
        }
    }

    public int add(@NotNull Node7 h, double score) {
        scores.put(h, score);
        // 3.125 is the width of one distance slot
        int bucketIndex = (int) (score / 3.125);

        // Clamps to slots 0 through 31. A negative distance lands in slot 0, anything from 100 up
        // lands in slot 31, and for example a distance of 10 gives 3.2, which becomes slot 3.
        bucketIndex = Math.max(0, Math.min(bucketIndex, BucketSelector.BUCKET_COUNT - 1));
        buckets[bucketIndex].add(h);
        int weight = h.getWeight();
        total += weight;
        return weight;
    }
}
