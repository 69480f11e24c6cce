package app.render;

import java.util.Locale;

/** Where a published project stands: being designed, compiled into the output folder, or copied to its destination. */
public enum ProjectState {
    DESIGN,
    COMPILED,
    PUBLISHED;

    /** The state's name as the publish dialog's status shows it ("Compiled"). */
    public String getLabel() {
        // Only the first letter is upper-cased: PUBLISHED reads "Published".
        String s = name().toLowerCase(Locale.ROOT);
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
