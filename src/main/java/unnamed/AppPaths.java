package unnamed;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Settings of the program that outlive a run and belong to the user rather than to a project:
 * the chosen user-interface language.
 */
public final class AppPaths {
    private static final String LOCALE_KEY = "locale";

    private AppPaths() {
    }

    private static Preferences node() {
        // One node for the whole package.
        return Preferences.userNodeForPackage(AppPaths.class);
    }

    /** The saved language code, or an empty text when none was chosen yet. */
    public static String savedLocale() {
        return node().get(LOCALE_KEY, "");
    }

    /** Saves the chosen language code. */
    public static void saveLocale(String code) {
        Preferences node = node();
        // A null or empty code removes the key, so savedLocale() returns "" again.
        if (code == null || code.isEmpty()) {
            node.remove(LOCALE_KEY);
        } else {
            node.put(LOCALE_KEY, code);
        }
        try {
            // The flush failure is logged, not thrown, so the caller cannot tell it apart from a
            // save that worked.
            node.flush();
        } catch (BackingStoreException e) {
            Log.logger.warn("cannot save the language: " + e.getMessage());
        }
    }
}
