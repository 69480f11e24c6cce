package unnamed;

// Order in which a tree walk visits its nodes.
public enum Strategy
{
    DEPTH_FIRST,
    BREADTH_FIRST,
    LEVEL_BY_LEVEL;

    /**
     * The walk order used wherever DEFAULT is taken: depth first.
     */
    public static final Strategy DEFAULT = DEPTH_FIRST;
}
