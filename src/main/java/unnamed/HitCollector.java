package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Collects the hits of a pick in the scene, in the order the pick reports them (nearest first). */
public class HitCollector implements Consumer<Hit> {
    private final List<Hit> hits = new ArrayList<>();

    @Override
    public void accept(Hit hit) {
        // Null reports are dropped, so the list holds only real hits.
        if (hit != null) {
            hits.add(hit);
        }
    }

    /** @return the hits collected so far */
    public List<Hit> getHits() {
        // The live list, not a copy: it keeps growing with later hits.
        return hits;
    }

    /** @return the first (nearest) hit, null when nothing was hit */
    public Hit getHit() {
        return hits.isEmpty() ? null : hits.get(0);
    }
}
