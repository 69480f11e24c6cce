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
        // E.g. MEDIUM becomes "Medium". Underscores would become spaces, though no current name
        // has one.
        return name().charAt(0) + name().substring(1).toLowerCase(java.util.Locale.ROOT).replace('_', ' ');
    }

    /** Whether this is the given level. */
    public boolean is(QualityLevel level) {
        return this == level;
    }

    /** Whether this level is above the given one. */
    public boolean exceeds(QualityLevel level) {
        // This relies on declaration order, lowest first, so inserting a level in the middle
        // shifts every comparison.
        return compareTo(level) > 0;
    }

    /** The image shown first at this level: the original at the highest level, else the primary made size. */
    public SettingsKind getPrimaryKind() {
        return this == HIGH ? SettingsKind.ORIG : SettingsKind.PRIMARY;
    }

    /** The image loaded when zooming in at this level: the large made size from MEDIUM up, else the primary one. */
    public SettingsKind getSecondaryKind() {
        // True for MEDIUM and HIGH.
        return exceeds(LOW) ? SettingsKind.Z : SettingsKind.PRIMARY;
    }

    /** The level at a position of the list; the nearest one for a position outside it. */
    public static QualityLevel fromOrdinal(int ordinal) {
        QualityLevel[] levels = values();
        // Out-of-range positions are clamped, e.g. -3 gives NONE and 9 gives HIGH.
        return levels[Math.max(0, Math.min(levels.length - 1, ordinal))];
    }
}
