package unnamed;

/** The program's localized texts by key ({@link #R}); the texts come from the message bundle of {@link Message2}. */
public final class Resources {
    /** The texts. */
    public static final Resources R = new Resources();

    private Resources() {
    }

    /**
     * @param key text key
     * @param required whether a missing text is logged as a warning
     * @return the text, or the key itself when there is none
     */
    public String get(String key, boolean required) {
        String text = key == null ? null : Message2.lookup(key);
        // A lookup that gives back the key itself also counts as a missing text.
        if (required && (text == null || text.equals(key))) {
            Log.logger.warn("missing text: " + key);
        }
        // A missing text gives back the key; a null key gives back null.
        return text == null ? key : text;
    }
}
