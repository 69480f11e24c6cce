/*
 * Holds four growable lists (first candidates, second candidates, transform pairs and weights)
 * that callers fill through the add methods and read back through the getters. The getters return
 * the stored lists themselves, so a change made through a returned list shows up here too.
 */
package unnamed;

import geom.DoublePoint3;

import java.util.ArrayList;
import java.util.List;

public class ItemLists {
    private List<Candidate> firstCandidates;
    private List<Candidate> secondCandidates;
    private List<TransformPair2> transformPairs;
    private List<DoublePoint3> weights;

    public ItemLists() {
        firstCandidates = new ArrayList<>();
        secondCandidates = new ArrayList<>();
        transformPairs = new ArrayList<>();
        weights = new ArrayList<>();
    }

    /**
     * Each non-null argument is stored as given, so the caller and this object share that list; a
     * null becomes a new empty list, so no field is ever null.
     */
    public ItemLists(List<Candidate> firstCandidates, List<Candidate> secondCandidates, List<TransformPair2> transformPairs, List<DoublePoint3> weights) {
        if (firstCandidates != null) {
            this.firstCandidates = firstCandidates;
        } else {
            this.firstCandidates = new ArrayList<>();
        }

        if (secondCandidates != null) {
            this.secondCandidates = secondCandidates;
        } else {
            this.secondCandidates = new ArrayList<>();
        }

        if (transformPairs != null) {
            this.transformPairs = transformPairs;
        } else {
            this.transformPairs = new ArrayList<>();
        }

        if (weights != null) {
            this.weights = weights;
        } else {
            this.weights = new ArrayList<>();
        }
    }

    /**
     * Appends to whichever list the field holds; if the caller supplied an unmodifiable list, the
     * add throws.
     */
    public void addSecondCandidate(Candidate candidate) {
        secondCandidates.add(candidate);
    }

    public void addFirstCandidate(Candidate candidate) {
        firstCandidates.add(candidate);
    }

    public void addTransformPair(TransformPair2 pair) {
        transformPairs.add(pair);
    }

    public void addWeight(DoublePoint3 weight) {
        weights.add(weight);
    }

    public List<TransformPair2> getTransformPairs() {
        return transformPairs;
    }

    public List<DoublePoint3> getWeights() {
        return weights;
    }

    public List<Candidate> getFirstCandidates() {
        return firstCandidates;
    }

    public List<Candidate> getSecondCandidates() {
        return secondCandidates;
    }
}
