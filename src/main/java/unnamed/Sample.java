package unnamed;

/** A point-cloud tile that a cull pass keeps, with the weight (share of the view) it got. */
public class Sample {
    public final CachedShape shape;
    public final double weight;
    /**
     * Not final, and null until bind is called. It is set after the shape and the weight.
     */
    private Item3 index;

    public Sample(CachedShape shape, double weight) {
        this.shape = shape;
        this.weight = weight;
    }

    public CachedShape getShape() {
        return shape;
    }

    /** Ties the sample to the index (scan) it was taken from. */
    public void bind(Item3 index) {
        this.index = index;
    }

    public Item3 getIndex() {
        return index;
    }
}
