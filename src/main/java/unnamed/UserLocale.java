package unnamed;

import java.util.Locale;

import javax.swing.JComponent;

/**
 * Locale of what the user sees and types: formats and parses numbers and dates in the chosen language,
 * and new Swing components take it.
 */
public final class UserLocale {
    private UserLocale() {
    }

    /** Numbers and dates are shown and read in this locale. */
    public static void setLocale(Locale locale) {
        // Only the FORMAT and DISPLAY categories are set; Locale.getDefault() without a category
        // stays as it was.
        Locale.setDefault(Locale.Category.FORMAT, locale);
        Locale.setDefault(Locale.Category.DISPLAY, locale);
    }

    /** New Swing components take this locale. */
    public static void setDefaultLocale(Locale locale) {
        // Components made before this call keep their locale.
        JComponent.setDefaultLocale(locale);
    }
}
