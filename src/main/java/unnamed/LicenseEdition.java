package unnamed;

import java.util.Locale;

/**
 * The edition (tier) a licence grants, which decides the features switched on
 * ({@link FeatureSettings#applyLicenseType(LicenseEdition)}). A licence names its edition by code or name.
 */
public enum LicenseEdition {
    /**
     * The codes are what licence files hold; changing one makes files with the old code parse to
     * another edition or to UNDEFINED.
     */
    UNDEFINED("UND"),
    EVAL("EVL"),
    DISCOVERPLUS("DSP"),
    STANDARD("STD"),
    EXPERT("EXP"),
    MANAGER("MGR"),
    EDFSTANDARD("EDS"),
    EDFAVANCEE("EDA"),
    SWITCH("SWT"),
    DAC("DAC"),
    DACVIEWER("DCV"),
    DISTRIB("DST"),
    ADMIN("ADM");

    private final String code;

    LicenseEdition(String code) {
        this.code = code;
    }

    /** The short code written into licence files. */
    public String getCode() {
        return code;
    }

    /** The key the edition is stored and looked up under. */
    public String getKey() {
        // getKey and getName both give the constant's name, so renaming a constant changes the key
        // it is stored under.
        return name();
    }

    public String getName() {
        return name();
    }

    /** The edition with its code, as written into exported headers. */
    public String describe() {
        return getLabel() + " (" + code + ")";
    }

    /** The message key of the edition's name. */
    public String getNameKey() {
        return "edition." + name().toLowerCase(Locale.ROOT);
    }

    /** The edition as shown to the user. */
    public String getLabel() {
        String name = name();
        // The first letter stays upper case and the rest goes lower case: DISCOVERPLUS gives
        // "Discoverplus", EDFAVANCEE gives "Edfavancee".
        return name.charAt(0) + name.substring(1).toLowerCase(Locale.ROOT);
    }

    /** Whether an edition is set (not null, not UNDEFINED). */
    public static boolean isDefined(LicenseEdition edition) {
        return edition != null && edition != UNDEFINED;
    }

    /** Whether an edition grants a licensed use: defined and more than an evaluation. */
    public static boolean isValid(LicenseEdition edition) {
        // EVAL is defined but not valid; UNDEFINED and null are neither.
        return isDefined(edition) && edition != EVAL;
    }

    /**
     * The edition a text names: the text itself or one of its words, by code or by name, in any case;
     * UNDEFINED when none matches.
     */
    public static LicenseEdition parse(String text) {
        if (text == null) {
            return UNDEFINED;
        }
        String t = text.trim();
        // The whole trimmed text is tried first, so "STD" or "expert" match without splitting.
        LicenseEdition edition = lookup(t);
        if (edition == null) {
            // Then each word, split on blanks, ':', ';', '=' or ','; the first word naming an
            // edition wins, so "edition=EXP" gives EXPERT.
            for (String word : t.split("[\\s:;=,]+")) {
                edition = lookup(word);
                if (edition != null) {
                    break;
                }
            }
        }
        return edition == null ? UNDEFINED : edition;
    }

    /**
     * The edition named by a licence's edition feature.
     * @param strict when true an unknown name gives null, else UNDEFINED
     */
    public static LicenseEdition fromFeature(String feature, boolean strict) {
        LicenseEdition edition = feature == null ? null : lookup(feature.trim());
        // Non-strict callers never get null; strict callers get null for a null or unknown
        // feature.
        return edition != null || strict ? edition : UNDEFINED;
    }

    private static LicenseEdition lookup(String text) {
        for (LicenseEdition edition : values()) {
            // Names and codes match in any case; the first constant in declaration order that
            // matches wins.
            if (edition.name().equalsIgnoreCase(text) || edition.code.equalsIgnoreCase(text)) {
                return edition;
            }
        }
        return null;
    }
}
