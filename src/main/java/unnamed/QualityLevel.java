package unnamed;

/**
 * Levels of graphics quality, lowest first.
 */
public enum QualityLevel {
    NONE,
    LOW,
    MEDIUM,
    HIGH;

    /** The level at a position of the list; the nearest one for a position outside it. */
    public static QualityLevel fromOrdinal(int ordinal) {
        QualityLevel[] levels = values();
        return levels[Math.max(0, Math.min(levels.length - 1, ordinal))];
    }
}
