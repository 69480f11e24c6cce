package app.resource;

/** How a coded image packs values into its pixels: version 1 spreads a value over red, green and blue. */
public enum ColorFormat {
    /**
     * Neither format uses alpha, so a point is told from no point only by a zero or nonzero
     * colour.
     */
    UNDEFINED(false),
    FORMAT_V1(false);

    private final boolean alpha;

    ColorFormat(boolean alpha) {
        this.alpha = alpha;
    }

    /** Whether the format also uses the alpha channel. */
    public boolean hasAlpha() {
        return alpha;
    }
}
