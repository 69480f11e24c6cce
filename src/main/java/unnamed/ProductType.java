package unnamed;

import java.util.regex.Pattern;

/**
 * Which licensing system a licence belongs to: a license4j licence text, or a Cryptlex key
 * (groups of letters and digits joined by dashes).
 */
public enum ProductType {
    UNDEFINED,
    LICENSE4J,
    CRYPTLEX;

    /**
     * Four to eight groups of 4 to 8 letters or digits, for example ABCD-1234-EFGH-5678.
     */
    private static final Pattern CRYPTLEX_KEY = Pattern.compile("[A-Z0-9]{4,8}(-[A-Z0-9]{4,8}){3,7}");

    /** The licensing system of a licence text or key; UNDEFINED for an empty one. */
    public static ProductType fromLicense(String license) {
        if (license == null || license.isBlank()) {
            return UNDEFINED;
        }
        // Trimmed and upper-cased before matching, so lower-case keys match too. Any other
        // non-blank text counts as LICENSE4J.
        return CRYPTLEX_KEY.matcher(license.trim().toUpperCase()).matches() ? CRYPTLEX : LICENSE4J;
    }
}
