package unnamed;

import java.util.List;

/** Helpers for lists of samples that a view collects. */
public final class SampleLists {

    private SampleLists() {
    }

    /** Adds the sample unless the list holds the limit already; returns whether it was added. */
    public static boolean addBounded(List<Sample> samples, Sample sample, int limit) {
        // A null sample is refused. A limit of 0 or less refuses every sample.
        if (sample == null || samples.size() >= limit) {
            return false;
        }
        return samples.add(sample);
    }
}
