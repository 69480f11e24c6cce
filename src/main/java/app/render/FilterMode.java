package app.render;

import java.util.Locale;

/** The platform a project is published for (the publish dialog offers all but NONE). */
public enum FilterMode {
    NONE,
    WINDOWS,
    MACOS,
    LINUX,
    WEB;

    /** The platform's name as the publish dialog shows it ("Macos"). */
    public String getLabel() {
        String s = name().toLowerCase(Locale.ROOT);
        // Only the first letter is upper-cased, so MACOS reads "Macos" and WINDOWS reads
        // "Windows".
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
