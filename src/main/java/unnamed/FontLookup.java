package unnamed;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

/** Finds an installed font by its family name. */
public final class FontLookup {
    private FontLookup() {
    }

    /** A plain 12-point font of the installed family with this name (case ignored); null when none is installed. */
    public static Font find(String family) {
        if (family == null) {
            return null;
        }
        for (String name : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
            // Surrounding blanks of the request are ignored, the first match wins, and the
            // installed spelling of the name is used.
            if (name.equalsIgnoreCase(family.trim())) {
                return new Font(name, Font.PLAIN, 12);
            }
        }
        return null;
    }
}
