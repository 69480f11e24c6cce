package unnamed;

import java.util.Locale;

/**
 * The look-and-feel themes the program offers (the JTattoo themes and Nimbus), in the order of the theme list.
 */
public enum LookAndFeelTheme {
    AERO,
    FAST,
    MCWIN,
    ALUMINIUM,
    GRAPHITE,
    HIFI,
    NOIRE,
    TEXTURE,
    NIMBUS;

    /** The position of the theme in the theme list. */
    public int getIndex() {
        // The index is the ordinal, so reordering or inserting constants changes which theme an
        // index selects.
        return ordinal();
    }

    /** The id the chosen theme is saved under. */
    public String getId() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The name shown in the theme list. */
    public String getLabel() {
        // Example: MCWIN gives "Mcwin".
        return name().charAt(0) + name().substring(1).toLowerCase(Locale.ROOT);
    }

    /** The theme at a position of the list; the first one for a position outside it. */
    public static LookAndFeelTheme fromIndex(int index) {
        LookAndFeelTheme[] themes = values();
        // Indexes outside the list fall back to AERO.
        return index >= 0 && index < themes.length ? themes[index] : themes[0];
    }
}
