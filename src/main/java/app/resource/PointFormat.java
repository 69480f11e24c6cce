package app.resource;

import unnamed.Filter;

/** The quality class of a scan point: measured (standard), from another scan, interpolated, or not a point. */
public enum PointFormat {
    UNDEFINED,
    STANDARD,
    FOREIGN,
    PSEUDO,
    NOPOINT,
    SKIM,
    CLEANED;

    /** The points an octree is built from: standard and foreign ones. */
    public static final Filter octreeFilterPointQuality = new StandardOrForeignFilter();

    /** The points that can be picked: standard, foreign and pseudo ones. */
    public static final Filter pickableFilterPointQuality = new StandardForeignPseudoFilter();
}
