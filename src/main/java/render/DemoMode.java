package render;

import java.util.Locale;

/** The render mode of the capture and publish dialogs: off, virtual view, patched, flattened HQ, or augmented. */
public enum DemoMode {
    DISABLED,
    VIRTUAL,
    DEMO_PATCH,
    DEMO_HQ_FLATTEN,
    AUGMENT;

    /** The mode's name as shown in the dialogs ("Demo hq flatten"). */
    public String getLabel() {
        // Only the first letter is capitalized. Locale.ROOT keeps lowercasing from depending on
        // the user's locale.
        String s = name().replace('_', ' ').toLowerCase(Locale.ROOT);
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
