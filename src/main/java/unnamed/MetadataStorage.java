package unnamed;

import java.util.HashMap;

/** The metadata of a document: named values. */
public class MetadataStorage extends HashMap<String, Object> {

    /**
     * Returns null both for an absent name and for a name mapped to null.
     */
    public Object lookup(String name) {
        return get(name);
    }

    /** The value as text, "" when there is none. */
    public String lookupText(String name) {
        // Absent and null both give "", never null.
        Object value = get(name);
        return value != null ? value.toString() : "";
    }
}
