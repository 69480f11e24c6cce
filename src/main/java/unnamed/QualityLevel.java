package unnamed;

/**
 * Levels of graphics quality, lowest first.
 */
public enum QualityLevel {
    NONE,
    LOW,
    MEDIUM,
    HIGH;

    /** The level as shown to the user. */
    public String getLabel() {
        return name().charAt(0) + name().substring(1).toLowerCase(java.util.Locale.ROOT).replace('_', ' ');
    }

    /** Whether this is the given level. */
    public boolean is(QualityLevel level) {
        return this == level;
    }

    /** Whether this level is above the given one. */
    public boolean exceeds(QualityLevel level) {
        return compareTo(level) > 0;
    }

    /** The level at a position of the list; the nearest one for a position outside it. */
    public static QualityLevel fromOrdinal(int ordinal) {
        QualityLevel[] levels = values();
        return levels[Math.max(0, Math.min(levels.length - 1, ordinal))];
    }
}
