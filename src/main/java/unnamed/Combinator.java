package unnamed;

/** How a linked filter {@link Command} combines with the one before it. */
public enum Combinator {
    /**
     * Applied pairwise left to right; AND takes no precedence over OR.
     */
    L_AND,
    L_OR
}
