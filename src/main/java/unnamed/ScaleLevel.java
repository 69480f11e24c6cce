package unnamed;

/**
 * Levels of detail (shadow resolution, effects, interface scale), lowest first.
 */
public enum ScaleLevel {
    /**
     * Declaration order is the ranking that exceeds, isAtLeast and fromOrdinal use, so keep the
     * lowest first.
     */
    VERY_LOW,
    LOW,
    MEDIUM,
    HIGH;

    /** The level as shown to the user. */
    public String getLabel() {
        // VERY_LOW shows as "Very low": the first letter is kept, the rest lower-cased, with
        // underscores turned into spaces.
        return name().charAt(0) + name().substring(1).toLowerCase(java.util.Locale.ROOT).replace('_', ' ');
    }

    /** Whether this level is above the given one. */
    public boolean exceeds(ScaleLevel level) {
        return compareTo(level) > 0;
    }

    /** The level at a position of the list; the nearest one for a position outside it. */
    public static ScaleLevel fromOrdinal(int ordinal) {
        ScaleLevel[] levels = values();
        // Clamped: -1 gives VERY_LOW and 9 gives HIGH.
        return levels[Math.max(0, Math.min(levels.length - 1, ordinal))];
    }

    /** Whether this level is the given one or above it. */
    public boolean isAtLeast(ScaleLevel level) {
        return compareTo(level) >= 0;
    }

    /** Whether the given level is this one. */
    public boolean matches(ScaleLevel level) {
        return this == level;
    }
}
