package unnamed;

import java.util.UUID;

/**
 * Program-wide settings of the running copy: whether the global reactions of the main window are on (they are
 * switched off while a modal file chooser is open), the text encoding of read files, and the names and
 * signature the program gives to what it writes.
 */
public final class Settings2 {
    /** The encoding of the text files the program reads. */
    public static final String label = "UTF-8";

    /**
     * volatile so that a change made on one thread is seen by the others.
     */
    private static volatile boolean enabled = true;

    private Settings2() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Switches the global reactions (key bindings, automatic refresh) of the main window off or on. */
    public static void setEnabled(boolean value) {
        enabled = value;
    }

    /** The product version written into exported headers. */
    public static String getProductVersion() {
        String version = BuildInfo.getVersionText();
        // Never null: an unknown version gives an empty string.
        return version == null ? "" : version;
    }

    /** The signature of exported files: the program and its version. */
    public static String defaultSignature() {
        String name = BuildInfo.getAppName();
        // Example: name "App" and version "2.1" give "App 2.1"; with neither known the result is a
        // single space.
        return (name == null ? "" : name) + " " + getProductVersion();
    }

    /** The key that heads a project's item index. */
    public static String getNameZeta() {
        // The version is part of the key, so another version heads its index with another key.
        return "index:" + getProductVersion();
    }

    /** The name a submitted file gets when the user gave none. */
    public static String getNameBeta() {
        return "submission";
    }

    /**
     * Reads the numbers of a format key (e.g. "1.4.2" or "v2") as the format's {@link Dimensions}.
     * @param formatKey the key of a format, in any case
     * @return the numbers in the order the key names them; none when the key holds no number
     */
    public static Dimensions parseDimensions(String formatKey) {
        if (formatKey == null) {
            // A null key gives no numbers.
            return new Dimensions();
        }
        // Every run of digits counts; dots and letters only separate them: "1.4.2" gives 1, 4, 2
        // and "v2" gives 2. A run beyond int range makes parseInt throw.
        return new Dimensions(java.util.regex.Pattern.compile("\\d+").matcher(formatKey).results()
                .mapToInt(match -> Integer.parseInt(match.group())).toArray());
    }

    /** A new session id for an import. */
    public static String getNameGamma() {
        // A new random id on every call.
        return UUID.randomUUID().toString();
    }
}
