package unnamed;

import java.util.Locale;

/** What an entry of a custom rules file does: show a property ("PM") or bubble text, set a flag, add a list column. */
public enum ActionType3 implements Pattern2 {
    OUT_PM,
    OUT_BUBBLE,
    SET_FLAG,
    SUBLIST_COLUMN;

    @Override
    public String getText() {
        // The text is the constant's name, for example "OUT_PM", of length 6.
        return name();
    }

    @Override
    public int getLength() {
        return name().length();
    }

    /**
     * @param text the action name as a rules file writes it (case ignored)
     * @return the action, null when the text names none
     */
    public static ActionType3 lookup(String text) {
        if (text == null) {
            return null;
        }
        // Trimmed and upper-cased in the root locale, so " out_pm " finds OUT_PM whatever the
        // default locale's case rules.
        String name = text.trim().toUpperCase(Locale.ROOT);
        for (ActionType3 type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
