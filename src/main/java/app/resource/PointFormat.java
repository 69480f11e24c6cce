package app.resource;

import unnamed.Filter;

/** The quality class of a scan point: measured (standard), from another scan, interpolated, or not a point. */
public enum PointFormat implements Filter {
    /**
     * The order of these constants sets each kind's alpha in coded images; reordering or inserting
     * one changes how images already coded are read.
     */
    UNDEFINED,
    STANDARD,
    FOREIGN,
    PSEUDO,
    NOPOINT,
    SKIM,
    CLEANED;

    /** As a filter, a kind passes only points of its own kind (PickSupport places a candidate by its preferred kind). */
    @Override
    public boolean test(PointFormat pf) {
        return pf == this;
    }

    /** The points an octree is built from: standard and foreign ones. */
    public static final Filter octreeFilterPointQuality = new StandardOrForeignFilter();

    /** The points that can be picked: standard, foreign and pseudo ones. */
    public static final Filter pickableFilterPointQuality = new StandardForeignPseudoFilter();

    /**
     * The alpha of a pixel of this kind in a coded image of {@code format}: opaque when the format has no alpha,
     * else 255 less the kind's index, and 0 for no point.
     */
    public int getAlpha(ColorFormat format) {
        if (!format.hasAlpha()) {
            return 255;
        }
        // For example, UNDEFINED gives 255, the same as a format without alpha; STANDARD gives
        // 254; CLEANED gives 249.
        return this == NOPOINT ? 0 : 255 - ordinal();
    }

    /** The kind that {@link #getAlpha} gives {@code alpha} to. */
    public static PointFormat ofAlpha(int alpha) {
        if (alpha == 0) {
            return NOPOINT;
        }
        int index = 255 - alpha;
        // This reverses getAlpha: 254 gives STANDARD, and any nonzero alpha outside 249 to 255
        // gives UNDEFINED.
        return index >= 0 && index < values().length ? values()[index] : UNDEFINED;
    }
}
